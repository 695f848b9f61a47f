/*
 * Shows a reservation's timer as elapsed-time text plus a play/pause icon, refreshed once a second
 * by a background Ticker thread. bindTimer loads the record, draws it at once, and starts the
 * ticker when the stored start timestamp is positive. The thread runs a TimerLoop, which posts
 * tasks back through the Handler that call updateTimeText and updatePlayButton. reservationId and
 * showIdleDash are shared with that loop and reread on each pass, so rebinding redirects it.
 * stopTicker ends the loop by setting the stop flag, interrupting the thread and dropping it.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

public class RtcTimerView {

    /**
     * Background thread; null until a record is found, and set back to null by stopTicker, which
     * the loop treats as a signal to exit.
     */
    Ticker ticker;
    long reservationId = -1L;
    boolean showIdleDash = true;

    public RtcTimerView(Activity activity, DatabaseHelper2 databaseHelper2, Handler handler, ImageView playPauseImageView, TextView runningTimerTextView, long reservationId, boolean showIdleDash) {
        super();
        this.reservationId = reservationId;
        this.showIdleDash = showIdleDash;

        ContentValues values = ReservationDb.getValuesById(reservationId, activity, databaseHelper2);

        // A missing or empty record leaves the ticker null and the views untouched.
        if (!(values == null || values.size() == 0)) {
            createTicker(activity, databaseHelper2, handler, playPauseImageView, runningTimerTextView);
            bindTimer(activity, databaseHelper2, handler, playPauseImageView, runningTimerTextView, this.reservationId, this.showIdleDash);
        }
    }

    private void createTicker(final Activity activity, final DatabaseHelper2 databaseHelper2, final Handler handler, final ImageView playPauseImageView, final TextView runningTimerTextView) {
        ticker = new Ticker(new TimerLoop(this,activity, databaseHelper2, handler, runningTimerTextView, playPauseImageView));
    }

    final void updatePlayButton(Activity activity, ImageView playPauseImageView, TextView runningTimerTextView, boolean isRunning) {
        if (playPauseImageView == null) return;

        // Stopped shows gray text with a play icon; running shows white text with a pause icon.
        if (!isRunning) {
            runningTimerTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
            playPauseImageView.setImageResource(R.drawable.ic_play_g);
        } else {
            runningTimerTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            playPauseImageView.setImageResource(R.drawable.ic_pause_y);
        }
    }

    final void updateTimeText(Activity activity, TextView runningTimerTextView, long rtcStart, long rtcDuration) {
        String timeText = "";

        long now = System.currentTimeMillis();

        long actualDuration = 0;
        // Example: rtcDuration 60000 with rtcStart 5000 ms ago gives 65000; a zero or negative
        // start uses the stored duration alone.
        if (rtcStart > 0)
            actualDuration = rtcDuration + (now - rtcStart); //when the timer is running, add the time elapsed since its start
        else
            actualDuration = rtcDuration;

        // Each unit is a total count that the modulo below reduces to its place: 3723000 ms gives
        // hrs 1, mots 62 → 2, secs 3723 → 3, text "1 :  2 : 03".
        long days = actualDuration / 86400000L;
        long hrs = actualDuration / 3600000L;
        long mots = actualDuration / 60000L;
        long secs = actualDuration / 1000L;

        if ((int) days > 0)
            timeText += ((int) days + " : ");

        // Hours appear whenever days were shown, even at zero hours, so the fields keep their
        // positions.
        if (!timeText.isEmpty() || (int) hrs > 0)
            timeText += String.format("%d", ((int) hrs) % 24) + " : ";

        timeText += String.format("%2d", ((int) mots) % 60);

        timeText += " : " + String.format("%02d", ((int) secs) % 60);

        // Only both values zero counts as idle: hide the view, or show a dash placeholder when
        // showIdleDash is set.
        if (rtcStart == 0 && rtcDuration == 0) {
            if (!showIdleDash) {
                runningTimerTextView.setVisibility(View.GONE);
            } else {
                timeText = "- : -";
                runningTimerTextView.setText(timeText);
                runningTimerTextView.setVisibility(View.VISIBLE);
            }
        } else {
            //show timer
            runningTimerTextView.setText(timeText);
            runningTimerTextView.setVisibility(View.VISIBLE);
        }

        // This runs on every one-second refresh, so the animation restarts on each tick while the
        // timer runs.
        if (rtcStart > 0) {
            runningTimerTextView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rtc_timer_anim_fo));
        } else {
            runningTimerTextView.clearAnimation();
        }

        //without access, a running timer shows the renewal notice after 5 minutes
        if (!TrialPeriods.hasFreeAccess(activity)
                && rtcStart > 0
                && actualDuration > 300000) {
            runningTimerTextView.clearAnimation();
            runningTimerTextView.setText(activity.getString(R.string.text_PurchaseRenewalRquiredEx));
        }
    }

    public void stopTicker() {
        // The stop flag ends the loop's while test, and the interrupt cuts short its one-second
        // sleep so it exits promptly.
        if (ticker != null && ticker.isAlive()) {
            ticker.requestStop(true);
            ticker.interrupt();
            ticker = null;
        }
    }

    public void bindTimer(Activity activity, DatabaseHelper2 databaseHelper2, Handler handler, ImageView playPauseImageView, TextView runningTimerTextView, long reservationId, boolean showIdle) {
        this.reservationId = reservationId;
        this.showIdleDash = showIdle;

        ContentValues values = ReservationDb.getValuesById(reservationId, activity, databaseHelper2);

        if (!(values == null || values.size() == 0)) {

            updateTimeText(activity, runningTimerTextView,
                    values.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)), values.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));

            if (ticker == null) {
                 createTicker(activity, databaseHelper2, handler, playPauseImageView, runningTimerTextView);
            }

            // Calling start on an already started thread throws, and the empty catch absorbs it,
            // so repeated binding reuses the one live thread.
            if (values.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)) > 0) {
                ticker.setRunning(true);
                try {
                    ticker.start();
                } catch (Exception e) {}
            } else {
                ticker.setRunning(false);
            }

            updatePlayButton(activity, playPauseImageView, runningTimerTextView, ticker.isRunning());
        }
    }

    /**
     * Thread that runs the TimerLoop; its flags are plain fields written from the UI side and read
     * by the loop.
     */
    class Ticker extends Thread {
        private boolean running = false;
        boolean stopRequested = false;

        Ticker(Runnable toRun) {
            super(toRun);
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public void requestStop(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }
}
