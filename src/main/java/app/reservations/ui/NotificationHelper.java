/*
 * Shows one high-priority, auto-cancelling status-bar notification whose expanded view shows the
 * whole text. Posting again with the same id replaces the earlier notification.
 */
package app.reservations.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.hr3.free.R;

/**
 * Posts one status-bar notification (title: the app's name) on the given channel, created on
 * first use. A tap opens the app.
 */
public class NotificationHelper {

    public static void showNotification(Context context, String channelId, String channelName, int id, String text, int icon) {
        // Channels exist only from Android 8.0, and older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // the reminder tone is played by AlarmAudioService
            channel.setSound(null, null);
            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The launch intent can be null, and then the notification is shown with no tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // Using the notification id as the request code gives each id its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes an existing one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
