// Stand-in for the ad SDK's interstitial load callback under its minified name n2.b_2
// (InterstitialAdLoadCallback): a failed, b loaded.
package n2;

public abstract class b_2 {
    public void a(d2.l_2 loadAdError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
