package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Calendar;

import gmin.app.reservations.hr3.free.R;

/** Reminder times for the reminder modes of an appointment. */
public class ReminderCalculator {

    /** The time of the reminder of the given mode for an appointment at apptMillis; mode -1 gives 0. */
    public static long calculateReminderTime(int reminderMode, long apptMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(apptMillis);
        return ReservationDb.reminderTimeMillis(cal, reminderMode);
    }

    /** Reminder-dialog button ids and the modes they stand for (by id: the SMS layout has no rmd_5m). */
    private static final int[][] MODE_OF_ID = {
            {R.id.btn_normd, -1}, {R.id.rmd_5m, 1}, {R.id.rmd_15m, 2}, {R.id.rmd_30m, 3},
            {R.id.rmd_1h, 4}, {R.id.rmd_2h, 5}, {R.id.rmd_4h, 6}, {R.id.rmd_1d8, 7},
            {R.id.rmd_1d11, 8}, {R.id.rmd_1d16, 9}, {R.id.rmd_1d19, 10}};

    private static final int[] LABELS = {
            R.string.appt_rmd_5m, R.string.appt_rmd_15m, R.string.appt_rmd_30m, R.string.appt_rmd_1h,
            R.string.appt_rmd_2h, R.string.appt_rmd_4h, R.string.appt_rmd_1d8, R.string.appt_rmd_1d11,
            R.string.appt_rmd_1d16, R.string.appt_rmd_1d19};

    /** The text of a reminder mode: -1 = no reminder, 1..10 as in reminderTimeMillis; other modes give "". */
    public static String getLabel(Context context, int mode) {
        if (mode == -1)
            return context.getString(R.string.appt_rmd_none);
        if (mode >= 1 && mode <= LABELS.length)
            return context.getString(LABELS[mode - 1]);
        return "";
    }

    /** The icon of a reminder mode: a bell when a reminder is set, none (0) for -1. */
    public static int getIcon(Context context, int mode) {
        return mode == -1 ? 0 : R.drawable.bell;
    }

    /**
     * Shows the reminder choice popup (layout with the given button ids). The callback gets the
     * chosen mode in arg1 and its label in obj.
     */
    public static void showSelectDialog(final Activity activity, View anchor, String title, int layoutId, int[] ids, final Handler.Callback callback) {
        PopupDialogs.showActionPopup(activity, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                for (int[] idMode : MODE_OF_ID) {
                    if (idMode[0] == m.arg1) {
                        Message r = new Message();
                        r.arg1 = idMode[1];
                        r.obj = getLabel(activity, idMode[1]);
                        return callback.handleMessage(r);
                    }
                }
                return false;
            }
        }, layoutId, ids, title, anchor);
    }
}
