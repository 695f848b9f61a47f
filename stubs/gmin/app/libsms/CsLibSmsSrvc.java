// Stand-in for the maker's separate SMS app (package gmin.app.libsms, service CsLibSmsSrvc), which
// can't be had here. Like that app it takes the "RUN" intent ("an" app name, "cn" names, "tn"
// numbers, "ts" texts as parallel lists) and sends each text with SmsManager. It belongs to that
// other package, so this app's manifest does not declare it; the start registers it as installed.
package gmin.app.libsms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class CsLibSmsSrvc extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            // started with startForegroundService: go foreground while sending
            NotificationChannel channel = new NotificationChannel("libsms", "SMS", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(7301, new Notification.Builder(this, "libsms")
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(intent != null ? intent.getStringExtra("an") : "SMS")
                    .build());
        }
        if (intent != null && "RUN".equals(intent.getAction())) {
            ArrayList<String> numbers = intent.getStringArrayListExtra("tn");
            ArrayList<String> texts = intent.getStringArrayListExtra("ts");
            if (numbers != null && texts != null) {
                SmsManager sms = SmsManager.getDefault();
                for (int i = 0; i < numbers.size() && i < texts.size(); i++) {
                    sms.sendTextMessage(numbers.get(i), null, texts.get(i), null, null);
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
