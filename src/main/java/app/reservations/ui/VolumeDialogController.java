/*
 * Shows a popup with a volume slider for the music stream and keeps its state in static fields
 * shared with the slider listener. showVolumeDialog must run first, because it sets the activity,
 * preferences, key and dialog that the listener uses. Each slider move saves the value and
 * refreshes the percentage title, and dismissing the popup reports the final volume to the
 * callback.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.prefs.VolumeStore;
import gmin.app.reservations.hr3.free.R;
import app.reservations.dialog.PopupDialog;

public class VolumeDialogController {
    static DatabaseHelper2 store;
    static int volume;
    static String volumeKey;
    static Activity activity;
    static VolumeStore volumePrefs;
    private static View popupView;

    /**
     * Sends the last slider value as arg1 through a new Handler on the current thread's Looper.
     */
    public static boolean sendVolumeChanged(Handler.Callback callback) {
        final Handler h = new Handler(callback);
        Message m = new Message();
        m.arg1 = volume;
        h.sendMessage(m);
        return true;
    }

    public static void showVolumeDialog(Activity a, View anchor, DatabaseHelper2 s, int v, String key, final Handler.Callback callback) {
        activity = a;
        store = s;
        volume = v;
        volumeKey = key;

        volumePrefs = new VolumeStore(a);

        dialog = new PopupDialog();
        dialog.create(a,R.layout.audio_cfg_dlg);
        View contentView = dialog.getContentView();
        popupView = contentView;

        final PopupWindow pw = dialog.getPopupWindow();

        AudioManager audioManager =  (AudioManager)(a.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        SeekBar volSb = (SeekBar) contentView.findViewById(R.id.vol_sb);
        // The slider range is 0 to the device's maximum music-stream volume, starting at v.
        volSb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volSb.setProgress(v);
        volSb.setOnSeekBarChangeListener(seekListener);
        // The title percentage uses integer division; for example, v 7 with a maximum of 15 shows
        // 46 %.
        dialog.setTitle(a.getString(R.string.text_audioVolume)+"   " + v*100/volSb.getMax() + " %" );

        // The callback runs only when the popup is dismissed, carrying whatever volume the slider
        // last set.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sendVolumeChanged(callback);
            }
        });
        dialog.show(a, anchor, ThemeUtils.getThemeIndex(a));
    }
    private static PopupDialog dialog;
    static VolumeSeekListener seekListener = new VolumeSeekListener();
    /**
     * Writes every progress change, including changes not made by the user, to VolumeStore under
     * volumeKey and updates the dialog title to match.
     */
    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            volume = progress;
            volumePrefs.saveVolume(volume,volumeKey);
            dialog.setTitle(activity.getString(R.string.text_audioVolume)+"   " + progress*100/seekBar.getMax() + " %" );

        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
