// Stand-in for Firebase Remote Config settings under the minified name f5.k_2
// (FirebaseRemoteConfigSettings); k_2.b_2 is its Builder: d = setMinimumFetchIntervalInSeconds,
// c = build.
package f5;

public class k_2 {
    private k_2() {
    }

    public static class b_2 {
        public b_2 d(long minimumFetchIntervalSeconds) {
            return this;
        }

        public k_2 c() {
            return new k_2();
        }
    }
}
