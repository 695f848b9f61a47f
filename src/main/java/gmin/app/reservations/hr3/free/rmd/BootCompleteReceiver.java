package gmin.app.reservations.hr3.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.ReminderScheduler;

/**
 * After a reboot (alarms are lost) and at the daily refresh alarm ("hr3f938uk9fd5") the reminder
 * table and its alarms are rebuilt.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || "hr3f938uk9fd5".equals(intent.getAction())) {
            ReminderScheduler.start(context);
        }
    }
}
