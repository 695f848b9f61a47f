/*
 * Body of the stopwatch's worker thread. About once a second, while the timer's running flag is
 * set, it rereads the reservation record and posts an UpdateTask to it_handler, so the view work
 * runs on that handler's thread rather than this one. The loop keeps going through pauses and ends
 * when the timer is gone, a stop is requested, the popup is null or the dialog view is no longer
 * visible.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;

class UpdateLoop implements Runnable {
    final long record_id;
    final Activity activity;
    final DatabaseHelper2 databaseHelper2;
    final Handler it_handler;
    final DurationClockDialog dialog;

    UpdateLoop(
            final DurationClockDialog dialog,
            final long record_id,
            final Activity activity,
            final DatabaseHelper2 databaseHelper2,
            final Handler it_handler) {
        this.dialog = dialog;
        this.record_id = record_id;
        this.activity = activity;
        this.databaseHelper2 = databaseHelper2;
        this.it_handler = it_handler;
    }

    @Override
    public void run() {
        while (true) {

        if (dialog.timer == null) {
            break;
        }

            // The popup's dismiss listener sets stopRequested; because of the sleep below, the
            // flag may be noticed up to about a second later.
            if (dialog.timer.stopRequested) {
                break;
            }


            if (dialog.popupWindow == null) {
                break;
            }


            // break out of this loop if curr. popup is not visible
            if (dialog.dialogView. getVisibility() != View.VISIBLE) {
                break;
            }


            // NOTE: we (could) have to update timer/accumulated duration UI often (once/sec)


            // update UI if timer marked as running
            if (dialog.timer. isRunning()) {

                // re-read the record values
                ContentValues cv2 = null;
                // The record is read again on each pass because the click and reset handlers
                // change it from another thread.
                cv2 = ReservationDb. getValuesById(record_id, activity, databaseHelper2);
                if (cv2 == null) {
                    continue;
                }
                if (cv2. size() == 0) {
                    continue;
                }

                // update UI
                it_handler.post(
                        new UpdateTask(
                                this,
                                cv2
                        )
                );
            }


            try{
                Thread. sleep(1000);
            }catch(Exception ie){}

        }
    }
}
