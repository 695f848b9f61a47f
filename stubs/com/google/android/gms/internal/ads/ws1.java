// Stand-in for the ad SDK internal class com.google.android.gms.internal.ads.ws1, named by app.state.
package com.google.android.gms.internal.ads;

public class ws1 {
}
