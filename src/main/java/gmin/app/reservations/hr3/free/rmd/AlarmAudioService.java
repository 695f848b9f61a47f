/*
 * Foreground service that loops an alarm tone for a limited time while the "alen" shared
 * preference is set. prepare() loads the tone, volume and period from the config table into static
 * fields, and start() launches or stops the service according to "alen". Each start command or
 * "adu" broadcast starts playback if it is not running and restarts the period timer on a
 * main-thread handler. When the timer fires, periodEnd clears "alen", stops the tone and ends the
 * service. The MediaPlayer is static and guarded by static synchronized methods, so stopAlarm can
 * silence it from any context.
 */
package gmin.app.reservations.hr3.free.rmd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.prefs.AlarmActionReceiver;
import app.reservations.ui.ConfigDatabaseSetup;
import gmin.app.reservations.hr3.free.R;

/**
 * Plays the reminder tone while the "alen" preference is true. The tone (config
 * appCfg_rmdToneUriStr, else the default notification sound) loops at the configured volume
 * (appCfg_rmdVolume, on the music stream's scale) for appCfg_alertPeriodMs, then stops and clears
 * "alen". Its notification lists the reminders and has a Stop action ("BE" to AlarmActionReceiver).
 * Reminders that come due while it plays arrive as the local broadcast "pkg.adu" (dta/ita lists).
 */
public class AlarmAudioService extends Service {
    /**
     * Non-null only while a tone is playing; play() treats a non-null player as already playing
     * and returns.
     */
    private static MediaPlayer player;
    private static String toneUri = "";
    /**
     * Defaults used until prepare() succeeds; prepare() falls back to these same values when
     * reading or parsing a config entry fails.
     */
    private static int volume = 5;
    private static long alertPeriodMs = 10000;

    private static final int NOTIFICATION_ID = 101;
    /**
     * Reminder lines collected since this instance was created; each becomes one line of the
     * notification's inbox view.
     */
    private final ArrayList<String> lines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ends the alert alertPeriodMs after the latest start command or reminder broadcast, because
     * both remove it and post it again.
     */
    private final Runnable periodEnd = new Runnable() {
        @Override
        public void run() {
            setEnabled(AlarmAudioService.this, false);
            stopAlarm(AlarmAudioService.this);
            stopSelf();
        }
    };

    private final BroadcastReceiver reminderData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> dates = intent.getStringArrayListExtra("dta");
            ArrayList<String> labels = intent.getStringArrayListExtra("ita");
            if (dates != null && labels != null) {
                for (int i = 0; i < dates.size() && i < labels.size(); i++) {
                    lines.add(dates.get(i) + "  " + labels.get(i));
                }
            }
            // A new reminder keeps the tone going, since play() does nothing while it runs, and
            // pushes the end out to alertPeriodMs from now: with 10000 ms, a reminder arriving 8 s
            // in stops the tone 18 s after the start.
            showForeground();
            play(AlarmAudioService.this);
            handler.removeCallbacks(periodEnd);
            handler.postDelayed(periodEnd, alertPeriodMs);
        }
    };

    /** Reads tone, volume and alert period from the config table for the next start. */
    public static void prepare(Context context) {
        String v = ConfigDatabaseSetup.lookupConfigValue(context, context.getString(R.string.appCfg_rmdToneUriStr));
        toneUri = v == null ? "" : v.trim();
        try {
            volume = Integer.parseInt(ConfigDatabaseSetup.lookupConfigValue(context, context.getString(R.string.appCfg_rmdVolume)).trim());
        } catch (Exception e) {
            volume = 5;
        }
        try {
            alertPeriodMs = Long.parseLong(ConfigDatabaseSetup.lookupConfigValue(context, context.getString(R.string.appCfg_alertPeriodMs)).trim());
        } catch (Exception e) {
            alertPeriodMs = 10000;
        }
    }

    /** Brings the service in line with "alen": plays when it is set, else stops any tone. */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlarmAudioService.class);
        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false)) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            stopAlarm(context);
            context.stopService(intent);
        }
    }

    /** Stops the tone now. */
    public static synchronized void stopAlarm(Context context) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
    }

    private static void setEnabled(Context context, boolean on) {
        SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        ed.putBoolean("alen", on);
        // commit writes synchronously, so a start() that follows reads the updated flag.
        ed.commit();
    }

    private static synchronized void play(Context context) {
        if (player != null) {
            return;
        }
        Uri uri = toneUri.isEmpty() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(toneUri);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The configured volume is a step on the music stream's scale, turned into a 0..1 gain: 5
        // with a maximum of 15 gives about 0.33, and 20 with the same maximum is capped at 1.
        // Math.max(1, ...) avoids a division by zero.
        float level = Math.min(1f, volume / (float) Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mp.setDataSource(context, uri);
            mp.setLooping(true);
            mp.setVolume(level, level);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            mp.release();
            // Retries once with the default sound. toneUri is blanked for the nested call, so a
            // second failure ends there, and the finally block puts the configured tone back for
            // later alerts.
            if (!toneUri.isEmpty()) {
                // the configured tone could not be played: use the default notification sound
                String configured = toneUri;
                toneUri = "";
                try {
                    play(context);
                } finally {
                    toneUri = configured;
                }
            }
        }
    }

    private void showForeground() {
        String channelId = "rmd_audio";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance and no channel sound keep the notification itself silent, so only the
            // looping tone is heard.
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.rmd_audio_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent stop = new Intent(this, AlarmActionReceiver.class);
        stop.setAction("BE");
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String line : lines) {
            style.addLine(line);
        }
        // The collapsed text shows the newest reminder, or a generic playing message when none has
        // arrived.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notify_ico_rsv)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(lines.isEmpty() ? getString(R.string.rmd_audio_playing) : lines.get(lines.size() - 1))
                .setStyle(style)
                .setOngoing(true)
                .addAction(0, getString(R.string.rmd_audio_stop),
                        PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so reminder broadcasts reach the service
        // only while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(reminderData, new IntentFilter(getPackageName() + ".adu"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before the "alen" check, so the foreground notification that
        // startForegroundService requires is posted even when the service stops right away.
        showForeground();
        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false)) {
            stopAlarm(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        play(this);
        handler.removeCallbacks(periodEnd);
        handler.postDelayed(periodEnd, alertPeriodMs);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Dropping the pending periodEnd keeps it from changing "alen" after the service is gone.
        handler.removeCallbacks(periodEnd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderData);
        stopAlarm(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
