// Stand-in for the ad SDK's initialisation listener under its minified name i2.c_2
// (OnInitializationCompleteListener).
package i2;

public interface c_2 {
    void a(b_2 initializationStatus);
}
