package app.analytics;

import android.content.Context;

import app.reservations.ui.AdConsentManager;

/**
 * Whether the user agreed to analytics: the same stored EU consent the ad requests use.
 */
public class AnalyticsConsent {
    public static boolean isGranted(Context context) {
        return new AdConsentManager().getEuConsent(context);
    }
}
