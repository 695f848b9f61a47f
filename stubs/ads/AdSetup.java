// Stand-in for the ad SDK set-up step the ad loader calls before its requests (ads.AdSetup);
// there is nothing to set up without the SDK.
package ads;

import android.app.Activity;

public class AdSetup {
    public static void prepare(Activity activity) {
    }
}
