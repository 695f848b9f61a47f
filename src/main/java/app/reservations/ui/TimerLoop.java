/*
 * Body of the Ticker thread: once a second, while the owner's current ticker exists and no stop
 * was requested, it posts UI work through the Handler instead of touching views from this thread.
 * A running ticker reloads the record by the owner's current reservationId and posts a refresh, or
 * a hide if the record is gone; a paused one posts a play-button reset.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

class TimerLoop implements Runnable {
    final RtcTimerView owner;
    final Activity activity;
    final DatabaseHelper2 db;
    final Handler handler;
    final TextView timeView;
    final ImageView playButton;

    TimerLoop(RtcTimerView owner, Activity activity, DatabaseHelper2 db, Handler h, TextView tv, ImageView iv) {
        this.owner = owner;
        this.activity = activity;
        this.db = db;
        this.handler = h;
        this.timeView = tv;
        this.playButton = iv;
    }

    @Override
    public void run() {
        Calendar.getInstance();

        while (owner.ticker != null && !owner.ticker.stopRequested) {

            if (owner.ticker.isRunning()) {

                final ContentValues values = ReservationDb.getValuesById(
                        owner.reservationId,
                        activity,
                        db
                );

                if (values == null || values.size() == 0) {
                    handler.post(new HideViewTask(this));
                } else {
                    handler.post(new RefreshTimeTask(this, values));
                }

            } else {
                handler.post(new ResetPlayButtonTask(this));
            }

            // An interrupt from stopTicker lands here and is ignored; the loop then sees the stop
            // flag or the null ticker.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
