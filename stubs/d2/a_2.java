// Stand-in for the ad SDK's error under its minified name d2.a_2 (AdError).
package d2;

public class a_2 {
}
