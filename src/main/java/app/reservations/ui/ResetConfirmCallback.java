/*
 * Clears a reservation's stopwatch once the reset is confirmed: it clears the timer's running
 * flag, writes 0 as both the start timestamp and the duration, and redraws the dialog.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.hr3.free.R;

class ResetConfirmCallback implements Handler.Callback {
    final ResetClickListener listener;

    ResetConfirmCallback(ResetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage (Message m) {

        // Any answer other than the OK button leaves the record untouched.
        if (m.arg1 != R.id.ok_btn) {
            return false;
        }

        // reset
        try{
            // Only the running flag is cleared; the thread stays alive, so a later start just sets
            // the flag again.
            listener.dialog.timer.setRunning(false);
        }catch(Exception ige){}


        ContentValues cv2 = new ContentValues();
        cv2. put(listener.activity. getString(R.string.tc_rsv_rtc_start_ts),         0);
        cv2. put(listener.activity. getString(R.string.tc_rsv_rtc_duration_ms),      0);

        ReservationDb. updateById(listener.record_id, cv2, listener.activity, listener.databaseHelper2);


        // update dialog
        listener.dialog.updatePlayButton(
                listener.dialog.dialogView,
                listener.dialog.timer.isRunning());

        // A zero total with no start draws " 0 : 00" and re-enables the start/pause button.
        listener.dialog.updateTimeDisplay(
                listener.dialog.dialogView,
                0,
                0);

        return false;
    }
}
