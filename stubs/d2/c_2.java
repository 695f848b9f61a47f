// Stand-in for the ad SDK's banner listener under its minified name d2.c_2 (AdListener):
// H clicked, g failed to load, l loaded, p opened.
package d2;

public abstract class c_2 {
    public void H() {
    }

    public void g(l_2 loadAdError) {
    }

    public void l() {
    }

    public void p() {
    }
}
