// Stand-in for the ad SDK's full-screen content callback under its minified name d2.k_2
// (FullScreenContentCallback): b dismissed, c failed to show, e shown.
package d2;

public abstract class k_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
