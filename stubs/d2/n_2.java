// Stand-in for the ad SDK's entry point under its minified name d2.n_2 (MobileAds):
// a = initialize. There is no ad service here, so initialisation reports at once.
package d2;

import android.content.Context;

public class n_2 {
    public static void a(Context context, i2.c_2 listener) {
        if (listener != null) listener.a(new i2.b_2());
    }
}
