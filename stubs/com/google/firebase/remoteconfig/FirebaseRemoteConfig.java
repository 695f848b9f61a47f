// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig),
// called with the SDK's minified member names: u = setConfigSettingsAsync, v = setDefaultsAsync,
// i = fetchAndActivate. There is no network here, so every fetch fails and no value is fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void u(f5.k_2 settings) {
    }

    public void v(int defaultsXmlResId) {
    }

    public f4.i_2<Boolean> i() {
        return new f4.i_2<Boolean>(false);
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }
}
