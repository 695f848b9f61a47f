package app.prefs;

import android.app.Activity;

import app.reservations.ui.ConfigDatabaseSetup;

/**
 * Stores a volume chosen in the volume dialog as the config value named by key
 * (e.g. appCfg_rmdVolume, which AlarmAudioService plays the reminder tone with).
 */
public class VolumeStore {
    private final Activity activity;

    public VolumeStore(Activity activity) {
        this.activity = activity;
    }

    public void saveVolume(int volume, String key) {
        ConfigDatabaseSetup.saveConfigValue(activity, key, "" + volume);
    }
}
