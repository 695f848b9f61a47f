/*
 * Fetches settings from Firebase Remote Config, copies five values into the app's private
 * SharedPreferences and tells a Handler callback whether a language- and time-gated feature is now
 * enabled. fetchRemoteConfig starts the fetch; on success it reads the values and passes them to
 * saveRemoteConfig, which stores them and then asks isFeatureEnabled, which reads back only the
 * language list and period bounds. The preference file is named after the package, and the same
 * resource strings serve as both config keys and preference keys.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import gmin.app.reservations.hr3.free.R;

import java.util.Locale;

public class RemoteConfigManager {

    private void saveRemoteConfig(Context context, final Handler.Callback callback,
                                  String lanStr,
                                  long rcfg_period_start,
                                  long rcfg_period_stop,
                                  long customerServiceIntervalDay,
                                  long customerServiceIntervalMonth) {

        SharedPreferences rsv_prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor rsv_prefs_editor = rsv_prefs.edit();
        rsv_prefs_editor.putString(context.getString(R.string.FCMRC_CMTX_101), lanStr);
        rsv_prefs_editor.putLong(context.getString(R.string.FCMRC_CMTX_102), rcfg_period_start);
        rsv_prefs_editor.putLong(context.getString(R.string.FCMRC_CMTX_103), rcfg_period_stop);
        rsv_prefs_editor.putLong(context.getString(R.string.FCMRC_CMTX_7013), customerServiceIntervalDay);
        rsv_prefs_editor.putLong(context.getString(R.string.FCMRC_CMTX_7113), customerServiceIntervalMonth);

        // commit writes synchronously, so isFeatureEnabled below reads the values just stored.
        rsv_prefs_editor.commit();
        if (callback != null) {
            Handler uHandler = new Handler(callback);
            Message msg = new Message();
            // arg1 is 1 when the feature is enabled and 0 otherwise.
            if (!isFeatureEnabled(context)) msg.arg1 = 0;
            else msg.arg1 = 1;

            uHandler.sendMessage(msg);
        }

    }

    public boolean isFeatureEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getPackageName(),
                Context.MODE_PRIVATE);
        String lanStr = sp.getString(context.getString(R.string.FCMRC_CMTX_101), null);
        // Missing bounds default to -1, which gives an empty window, so the method returns false
        // until a config has been saved.
        long fcmrc_adperiod_begin = sp.getLong(context.getString(R.string.FCMRC_CMTX_102), -1);
        long fcmrc_adperiod_end = sp.getLong(context.getString(R.string.FCMRC_CMTX_103), -1);

        if (lanStr == null) return false;
        boolean feature_available = false;
        // Entries are compared whole and case-insensitively, without trimming; e.g. "en,de"
        // matches a device language of "de", but "en, de" does not.
        String[] languages = lanStr.split(",");
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].toLowerCase().equals(Locale.getDefault().getLanguage().toLowerCase())) {
                feature_available = true;
                break;
            }
        }
        if (!feature_available) return false;
        // Both bounds are exclusive epoch milliseconds; with start 1000 and stop 2000 the feature
        // is on only for times 1001 to 1999.
        return (System.currentTimeMillis() > fcmrc_adperiod_begin && System.currentTimeMillis() < fcmrc_adperiod_end);
    }

    public void fetchRemoteConfig(final Activity activity, final Handler.Callback callback) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Allows a real fetch at most once every 60 seconds; sooner calls are served from cached
        // values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build();
        config.setConfigSettingsAsync(configSettings);
        config.setDefaultsAsync(R.xml.fb_rcfg_ad_defaults);
        Task<Boolean> fetchTask = config.fetchAndActivate();
        // Passing the activity scopes the listener to it, so it is removed when the activity stops
        // and a late result is dropped.
        fetchTask.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task_i) {
                // On failure nothing is saved and the callback is not called.
                if (task_i.isSuccessful()) {
                    final String lanStr = config.getString(activity.getString(R.string.FCMRC_CMTX_101));
                    final long rcfg_period_start = config.getLong(activity.getString(R.string.FCMRC_CMTX_102));
                    final long rcfg_period_stop = config.getLong(activity.getString(R.string.FCMRC_CMTX_103));
                    final long customerServiceIntervalDay = config.getLong(activity.getString(R.string.FCMRC_CMTX_7013));
                    final long customerServiceIntervalMonth = config.getLong(activity.getString(R.string.FCMRC_CMTX_7113));
                    saveRemoteConfig(activity, callback, lanStr, rcfg_period_start, rcfg_period_stop, customerServiceIntervalDay, customerServiceIntervalMonth);
                }
            }
        });
    }
}
