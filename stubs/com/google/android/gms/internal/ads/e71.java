// Stand-in for the ad SDK internal class com.google.android.gms.internal.ads.e71, named by app.state.
package com.google.android.gms.internal.ads;

public class e71 {
}
