// Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter),
// used only as the key of the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
