/*
 * Redraws the stopwatch display from one snapshot of the record. updateTimeDisplay adds the time
 * since the stored start itself, so the same stored values show a later time on each pass.
 */
package app.reservations.ui;

import android.content.ContentValues;

import gmin.app.reservations.hr3.free.R;

class UpdateTask implements Runnable {
    final ContentValues cv2;
    final UpdateLoop loop;

    UpdateTask(UpdateLoop loop, ContentValues cv2) {
        this.loop = loop;
        this.cv2 = cv2;
    }

    @Override
    public void run() {
        loop.dialog.updateTimeDisplay(
                loop.dialog.dialogView,
                (cv2. getAsLong(loop.activity. getString(R.string.tc_rsv_rtc_start_ts))),
                (cv2. getAsLong(loop.activity. getString(R.string.tc_rsv_rtc_duration_ms))));
    }
}
