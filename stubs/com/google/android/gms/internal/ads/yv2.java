// Stand-in for the ad SDK internal class com.google.android.gms.internal.ads.yv2, named by app.state.
package com.google.android.gms.internal.ads;

public class yv2 {
}
