// Stand-in for the Google Mobile Ads SDK's initialisation status
// (com.google.android.gms.ads.initialization.InitializationStatus).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
