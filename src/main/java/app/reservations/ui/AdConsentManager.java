/*
 * Builds AdMob ad requests according to an EU consent flag kept in the SharedPreferences file
 * named after the package. setEuConsent stores the flag, getEuConsent reads it with false as the
 * default, and createAdRequest consults it: without consent the request carries the "npa" extra,
 * which asks for non-personalized ads.
 */
package app.reservations.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import gmin.app.reservations.hr3.free.R;

public class AdConsentManager {

    public AdRequest createAdRequest(Context context)
    {
        AdRequest request = null;
        try {
            AdRequest.Builder builder;
            if (getEuConsent(context)) {
                builder = new AdRequest.Builder();
            }
            else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                builder = new AdRequest.Builder()
                         .addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            request = builder.build();
        }
        catch(Exception e)
        {
        }
        // Null when building threw, so callers must check before loading an ad.
        return request;
    }


    public void setEuConsent(Context ctx,boolean value)
    {
        SharedPreferences prefs =  ctx.getSharedPreferences(ctx.getPackageName(), 0);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putBoolean(ctx.getString(R.string.appShPref_admobcns_eu), value);
        // commit writes to disk before returning, unlike apply.
        ed.commit();
    }

    public boolean getEuConsent(Context ctx)
    {
        SharedPreferences prefs =  ctx.getSharedPreferences(ctx.getPackageName(), 0);
        return prefs.getBoolean(ctx.getString(R.string.appShPref_admobcns_eu), false);
    }
}
