package gmin.app.reservations.hr3.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.ReminderScheduler;

/**
 * Receives the reminder alarms that ReminderScheduler.scheduleNextAlarms sets (action "AT", extra
 * "at" = reminder type) and fires every reminder that is due; that also sets the next alarms.
 */
public class ReminderReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("AT".equals(intent.getAction())) {
            new ReminderScheduler().fireDueReminders(context);
        }
    }
}
