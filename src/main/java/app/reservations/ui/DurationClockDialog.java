/*
 * Runs a pausable stopwatch for one reservation inside a popup, keeping its state in the
 * reservation record rather than in memory: a start timestamp, which is 0 while paused, and the
 * milliseconds gathered over earlier runs. show reads the record, builds the popup and wires the
 * start/pause, reset and dismiss handlers. Each handler rereads or rewrites the record through
 * ReservationDb and then redraws through updatePlayButton and updateTimeDisplay. One TimerThread
 * running UpdateLoop refreshes the display about once a second while its running flag is set, and
 * it ends once stopRequested is set on dismiss. dialogView, popupWindow and timer are shared with
 * the reset callback and the update loop, so show must run before either of them.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.reservations.dialog.PopupDialog;

import gmin.app.reservations.hr3.free.R;

/**
 * A "Duration clock" dialog.
 *
 * The reservation is timed by this dialog in realtime with a start/pause stopwatch.
 * The start timestamp and the accumulated duration are stored in the reservation's record.
 */
public class DurationClockDialog {
    /**
     * Content view of the popup, set in show; UpdateLoop, UpdateTask and ResetConfirmCallback read
     * it to reach the time text and the buttons.
     */
    View dialogView;
    /**
     * UpdateLoop leaves its loop while this is null.
     */
    PopupWindow popupWindow;
    /**
     * Created anew by each call to show; its running flag decides whether the loop refreshes the
     * display, and its stopRequested flag ends the loop.
     */
    TimerThread timer;

    /**
     * Updates the play button.
     * A timer can be started or paused,
     * based on the timer's current state.
     * */
    final void updatePlayButton (View dlgView, boolean is_running) {
        // While paused the play icon is shown, so a tap starts the timer; while running the pause
        // icon is shown. The icon is resolved from the current theme's attribute.
        if (!is_running) {
            ((ImageView)dlgView.findViewById(R.id.startpause_btn)). setImageResource(ThemeUtils. getThemeResourceId(dlgView.getContext(), R.attr.ic_player_play));
        } else {
            ((ImageView)dlgView.findViewById(R.id.startpause_btn)). setImageResource(ThemeUtils. getThemeResourceId(dlgView.getContext(), R.attr.ic_player_pause));
        }
    }


    /**
     * Updates the time display.
     * */
    final void updateTimeDisplay (View dlgView, long all_start_timestamp, long all_time_in_ms) {

        // A positive start timestamp means the stopwatch is running, so the time since then is
        // added to the stored total. The record is not changed; each call recomputes the total
        // from the clock.
        if (all_start_timestamp > 0) {
            all_time_in_ms += (System. currentTimeMillis() - all_start_timestamp);
        }
        
        String time_s = "";
        
        // Whole hours of the total; both the day count and the hour of day derive from it.
        // Example: 90,061,000 ms gives 25 hours, so days is 1 and the text becomes "1 : 1 :  1 :
        // 01".
        int hrs = (int)(all_time_in_ms / 1000 / 3600);

        int days = (int)(hrs / 24);
        if (days > 0) {
            time_s += (days + " : ");
        }
        
        // The hour field appears only when a day field was written or at least one hour has
        // passed. Example: 125,000 ms gives " 2 : 05", while 3,723,000 ms gives "1 :  2 : 03".
        if ((time_s.isEmpty()) && ((int)(all_time_in_ms / 1000 / 3600) <= 0)) {
            // no hours display
        } else {
            time_s += (String. format("%d", ((int)(all_time_in_ms / 1000 / 3600)) % 24) + " : ");
        }
        
        // Minutes are space-padded to two places and seconds zero-padded, each taken modulo 60 of
        // the whole total.
        time_s += (String. format("%2d", ((int)(all_time_in_ms / 1000 / 60)) % 60));
        time_s += (" : " + String. format("%02d", ((int)(all_time_in_ms / 1000)) % 60));

        ((TextView)dlgView.findViewById(R.id.time_tv)). setText(time_s);

        // animate while the timer is running, else clear the animation
        if (all_start_timestamp > 0) {
            // The animation is reloaded and restarted on every call, and while running this
            // happens once a second from UpdateTask.
            Animation anim = AnimationUtils.loadAnimation(dlgView.getContext(), R.anim.rtc_timer_anim_fo);
            ((TextView)dlgView.findViewById(R.id.time_tv)). startAnimation(anim);
        } else {
            ((TextView)dlgView.findViewById(R.id.time_tv)). clearAnimation();
        }

        // without full access, a running timer is limited to 5 minutes
        if ((!TrialPeriods. hasFreeAccess(dlgView.getContext())) && (all_start_timestamp > 0)) {
            // Past 300,000 ms the time text is hidden, the purchase message is shown and the
            // start/pause button is dimmed and disabled; the click handler repeats the same check
            // before it acts.
            if (all_time_in_ms > 300000L) {
                dlgView.findViewById(R.id.time_tv).clearAnimation();
                dlgView.findViewById(R.id.time_tv).setVisibility(View.GONE);
                dlgView.findViewById(R.id.purchase_msg_tv).setVisibility(View.VISIBLE);

                // disable play button
                dlgView.findViewById(R.id.startpause_btn).setAlpha(0.7f);
                dlgView.findViewById(R.id.startpause_btn).setEnabled(false);
            } else {
                dlgView.findViewById(R.id.time_tv).setVisibility(View.VISIBLE);
                dlgView.findViewById(R.id.purchase_msg_tv).setVisibility(View.GONE);

                // enable play button
                dlgView.findViewById(R.id.startpause_btn).setAlpha(1f);
                dlgView.findViewById(R.id.startpause_btn).setEnabled(true);
            }
        } else {    // full access OR timer stopped
            // A paused timer has no limit, so the text and the button are restored here; this also
            // undoes the disabled state after a reset, which stores start 0.
            dlgView.findViewById(R.id.time_tv).setVisibility(View.VISIBLE);
            dlgView.findViewById(R.id.purchase_msg_tv).setVisibility(View.GONE);

            // enable play button
            dlgView.findViewById(R.id.startpause_btn).setAlpha(1f);
            dlgView.findViewById(R.id.startpause_btn).setEnabled(true);
        }
    }



    /**
     * Shows the duration clock dialog for the given reservation record.
     * */
    public void show (
            final Activity activity,
            final View anchor_view,
            final DatabaseHelper2 databaseHelper2,
            final Handler it_handler,
            final Handler.Callback callback,
            final long record_id)       // local DB

    {

        // Reads the record once for the initial state; when it is missing or empty, the popup is
        // never created and nothing is shown.
        final ContentValues cv2 = ReservationDb.getValuesById(record_id, activity, databaseHelper2);
        if ((cv2 == null) || (cv2.size() == 0)) {
            return;
        }


        // create a popup window
        final PopupDialog pd = new PopupDialog();
        pd.create(activity, R.layout.rtc_duration_dlg);
        dialogView = pd. getContentView();
        popupWindow = pd. getPopupWindow();


        pd.setTitle(activity.getString(R.string.text_DurationClock));

        dialogView.findViewById(R.id.purchase_msg_tv).setVisibility(View.GONE);


        // init timer
        timer = new TimerThread(
                new UpdateLoop(
                        this,
                        record_id,
                        activity,
                        databaseHelper2,
                        it_handler)
        );


        // set playbutton's clicklistener
        dialogView. findViewById(R.id.startpause_btn). setOnClickListener(new View. OnClickListener() {
            // Toggles the stopwatch and stores the result in the record. The record is read again
            // first because the values captured in show go stale after any earlier toggle or
            // reset.
            @Override
            public void onClick (View view) {

                // NOTE: we have to get the latest values for start ts/accumulated duration here.
                // NOTE: possible changes are done by the start/pause -button
                // NOTE: or the reset button.

                ContentValues cv2 = new ContentValues();
                cv2 = ReservationDb. getValuesById(record_id, activity, databaseHelper2);

                // Both stay 0, meaning paused with nothing gathered, when the record cannot be
                // read.
                long all_start_timestamp = 0;
                long all_time_in_ms = 0;

                if (cv2 != null) {
                    all_start_timestamp = (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_start_ts)));
                    all_time_in_ms = (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_duration_ms)));
                }

                // calculate current accumulated time in millis
                long curr_time_in_ms = all_time_in_ms;
                if (all_start_timestamp > 0) {
                    curr_time_in_ms += (System. currentTimeMillis() - all_start_timestamp);
                }

                // without full access, a running timer is limited to 5 minutes
                if ((!TrialPeriods. hasFreeAccess(activity)) && (all_start_timestamp > 0)) {
                    // Over the limit the click is ignored: nothing is written, and the icon and
                    // the display stay as they are.
                    if (curr_time_in_ms > 300000L) {
                        return;
                    }
                }


                // check and invert timer state
                if (timer. isRunning()) {
                    try{
                        timer.setRunning(false);
                    }catch(Exception ige){}

                    // cv2 is cut down to the two stopwatch columns, so a pause writes only them
                    // back.
                    cv2.clear();
                    cv2.put(activity. getString(R.string.tc_rsv_rtc_start_ts),   0);
                    // Pausing folds the running time into the total and clears the start. Example:
                    // total 60,000, start 1,000,000, now 1,030,000 stores total 90,000 and start
                    // 0.
                    cv2.put(activity. getString(R.string.tc_rsv_rtc_duration_ms),   all_time_in_ms + (System.currentTimeMillis() - all_start_timestamp));

                } else {

                    // timer
                    cv2.put(activity. getString(R.string.tc_rsv_rtc_start_ts),   System.currentTimeMillis());

                    try{
                        // Starting keeps the stored total and the other columns read above, and
                        // records the current time as the start. The flag is set before the thread
                        // starts so the loop's first pass already redraws.
                        timer.setRunning(true);
                    }catch(Exception ige){}


                    try{
                        // The thread is started only on the first run; later starts just set the
                        // running flag again, because the loop keeps going through pauses.
                        if (! timer.isAlive()) {
                            timer.start();
                        }
                    }catch(Exception ite){}

                }

                // update DB
                ReservationDb. updateById(record_id, cv2, activity, databaseHelper2);


                // update dialog
                updatePlayButton(
                        dialogView,
                        timer.isRunning());

                // The display is drawn from the values just written, so it matches the record
                // without another read.
                updateTimeDisplay(
                        dialogView,
                        (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_start_ts))),
                        (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_duration_ms))));

            }
        });


        // set reset button's clicklistener
        dialogView. findViewById(R.id.reset_btn). setOnClickListener(new ResetClickListener(this, activity, record_id, databaseHelper2));


        ((TextView)dialogView. findViewById(R.id.time_tv)). setText("0:00:00 s");

        
        
        // dismiss listener
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // On dismiss the update thread is told to stop, and it notices on its next pass after
            // sleeping, up to about a second later. The caller's callback is then sent an empty
            // Message.
            @Override
            public void onDismiss() {
                try{
                    // stop timer thread
                    if (timer != null) {
                        timer.stopRequested = true;
                    }
                }catch(Exception ige){}

                // new Handler(callback) binds to the looper of the thread running onDismiss, so
                // the callback runs on that thread after this method returns.
                Handler handler = new Handler(callback);
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        });


        // start existing timer (if active)
        if (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_start_ts)) > 0) {
            // A stored start timestamp means the stopwatch kept running while the popup was
            // closed. Resuming the thread lets the display count on, and the time spent closed is
            // included because the display computes it from that timestamp.
            try {
                timer.setRunning(true);
            } catch(Exception e) {

            }


            try {
                if (!timer.isAlive()) {
                    timer.start();
                }
            }catch(Exception ite){}
        }


        // update dialog
        updatePlayButton(
                dialogView,
                timer.isRunning());

        // The first draw uses the values read at the top of show.
        updateTimeDisplay(
                dialogView,
                (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_start_ts))),
                (cv2. getAsLong(activity. getString(R.string.tc_rsv_rtc_duration_ms))));


        // The popup appears only after its state and all listeners are in place.
        pd.show(activity, anchor_view, ThemeUtils. getThemeIndex(activity));

    }










    /**
     * Worker thread for UpdateLoop. Its two volatile flags are written by the click, reset and
     * dismiss handlers and read by the loop on this thread.
     */
    class TimerThread extends Thread {
        /** Timer running state marker. */
        private volatile boolean running = false;
        /**
         * Once set, the loop ends for good, whereas running set to false only pauses the redraws
         * while the thread keeps looping.
         */
        volatile boolean stopRequested = false;

        TimerThread(Runnable runnable) {
            super(runnable);

            this.running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

}
