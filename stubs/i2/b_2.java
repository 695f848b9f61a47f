// Stand-in for the ad SDK's initialisation status under its minified name i2.b_2
// (InitializationStatus).
package i2;

public class b_2 {
}
