/*
 * Handles two broadcast actions for the alarm. "BE" saves false under the "alen" preference and
 * stops AlarmAudioService. "AT" starts AlarmReminderService as a foreground service with five int
 * extras copied over. Any other or missing action does nothing.
 */
package app.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.rmd.AlarmAudioService;

public class AlarmActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if( intent.getAction() != null &&
                intent.getAction().equals("BE") )
        {
            // commit() writes synchronously, so the flag is saved before the audio is stopped
            // below.
            SharedPreferences shP = context.getSharedPreferences(context.getPackageName(), 0);
            SharedPreferences.Editor prefEditor = shP.edit();
            prefEditor.putBoolean("alen", false);
            prefEditor.commit();

            AlarmAudioService.stopAlarm(context);
            context.stopService(new Intent(context, AlarmAudioService.class));
        } else
        if ( intent.getAction() != null &&
                intent.getAction().equals("AT") )
        {
            // The wake lock is taken before the service is started.
            AlarmReminderService.acquireWakeLock(context);

            Intent intent1 = new Intent(context, AlarmReminderService.class);

            // Each of the five extras is copied as an int, with -1 when the incoming intent lacks
            // it.
            intent1.putExtra("ry", intent.getIntExtra("ry", -1));
            intent1.putExtra("rm", intent.getIntExtra("rm", -1));
            intent1.putExtra("rd", intent.getIntExtra("rd", -1));
            intent1.putExtra("rh", intent.getIntExtra("rh", -1));
            intent1.putExtra("rhm", intent.getIntExtra("rhm", -1));

            intent1.setAction("AT");
            ContextCompat.startForegroundService(context, intent1);
        }
    }
}
