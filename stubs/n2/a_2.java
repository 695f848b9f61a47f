// Stand-in for the ad SDK's interstitial ad under its minified name n2.a_2 (InterstitialAd):
// static a = load, b = set the full-screen callback, d = show. There is no ad service here, so
// every load fails and no interstitial ever exists.
package n2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class a_2 {
    public static void a(Context context, String adUnitId, AdRequest request, b_2 callback) {
        callback.a(new d2.l_2());
    }

    public abstract void b(d2.k_2 callback);

    public abstract void d(Activity activity);
}
