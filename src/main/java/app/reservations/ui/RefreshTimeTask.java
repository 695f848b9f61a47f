/*
 * Runnable posted to the UI handler with a freshly loaded record; it redraws the loop's time view
 * from the record's start timestamp and accumulated duration through the owner's updateTimeText.
 */
package app.reservations.ui;

import android.content.ContentValues;

import gmin.app.reservations.hr3.free.R;

class RefreshTimeTask implements Runnable {
    final TimerLoop loop;
    final ContentValues values;

    RefreshTimeTask(TimerLoop loop, ContentValues v) {
        this.loop = loop;
        this.values = v;
    }

    @Override
    public void run() {
        loop.owner.updateTimeText(
                loop.activity,
                loop.timeView,
                values.getAsLong(loop.activity.getString(R.string.tc_rsv_rtc_start_ts)),
                values.getAsLong(loop.activity.getString(R.string.tc_rsv_rtc_duration_ms))
        );
    }
}
