// Stand-in for the ad SDK's load error under its minified name d2.l_2 (LoadAdError).
package d2;

public class l_2 extends a_2 {
}
