/*
 * Loads a banner and an interstitial ad and decides later whether the interstitial is shown.
 * doInBackground only posts one Runnable to the handler. That Runnable initializes Mobile Ads,
 * asks for a banner on adView when one was given, and loads an interstitial when a request can be
 * built and a stored preference is nonzero. The loaded interstitial is kept in a field until
 * showInterstitial shows it, which it does only while adsEnabled is true; dismissing it finishes
 * the activity. pauseAds, resumeAds and messageCallback all write adsEnabled, which affects
 * showing but not loading.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdSetup;
import gmin.app.reservations.hr3.free.R;

/**
 * All ad work is posted to handler and runs on handler's thread, not on the background thread.
 */
public class AdLoadTask extends AsyncTask<Object, String, Integer>
{

    /**
     * Used only by the interstitial load; the banner request goes to adView with whatever unit
     * adView already has.
     */
    final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    Activity activity = null;

    Handler handler = null;

    LinearLayout contentALayout = null;
    LinearLayout contentBLayout = null;

    private AdView adView = null;
    private InterstitialAd interstitialAd = null;

    private boolean bLoaded = false;

    /**
     * Checked only by showInterstitial, so turning it off never cancels a load. pauseAds,
     * resumeAds and messageCallback (when arg1 is 0 or 1) set it.
     */
    private boolean adsEnabled = true;

    /**
     * adView may be null, in which case only the interstitial path runs. The two layouts are
     * looked up on activity at once, so its content view should already be set or these fields
     * stay null.
     */
    public AdLoadTask(Activity activity, Handler handler, AdView adView) {
        this.activity = activity;
        this.adView = adView;
        this.interstitialAd = null;
        this.handler = handler;

        contentALayout = (LinearLayout)activity.findViewById(R.id.content_A_ll);
        contentBLayout = (LinearLayout)activity.findViewById(R.id.content_B_ll);
    }

    protected void onPreExecute() {
    }

    /**
     * Returns 1 at once, usually before the posted Runnable has run, so the result says nothing
     * about whether an ad loaded; params are not read.
     */
    protected Integer doInBackground(Object ... params) {

        final int result_code = 1;

        handler.post(new Runnable() {
            @Override
            public void run() {

                // The completion listener is empty and nothing waits for it, so the requests below
                // start without waiting for initialization to finish.
                MobileAds.initialize(activity,
                        new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                            }
                        });


                // One consent manager builds both the banner and the interstitial request, and
                // AdSetup.prepare runs on the activity before either is built.
                AdConsentManager consentManager = new AdConsentManager();
                AdSetup.prepare(activity);

                // BANNER
                if (adView != null) {
                    // Each override only calls AdListener's own method, so banner events change no
                    // field of this task.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        protected void finalize() throws Throwable {
                            super.finalize();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                    // Failures building or applying the banner request are dropped, and adView is then
                    // left without a request.
                    try {
                        AdRequest adRequest = consentManager.createAdRequest(activity);
                        if (adRequest != null)
                            adView.loadAd(adRequest);
                    } catch (Exception e) {
                    }


                }

                // INTERSTITIAL
                // load new interstitial
                try {
                    // The interstitial is requested only when createAdRequest gives a non-null
                    // request and the long stored under the FCMRC_CMTX_7113 string key is nonzero.
                    // A missing key reads as 0, which skips loading.
                    AdRequest adRequest = consentManager.createAdRequest(activity);

                    // Same private preferences file, named after the package, that
                    // showInterstitial reads again before showing.
                    SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

                    long value_once = sp.getLong(activity.getString(R.string.FCMRC_CMTX_7113), 0l);


                    if (adRequest != null && value_once != 0l) {

                        // The load finishes later through the callback. Until onAdLoaded runs,
                        // interstitialAd stays null and showInterstitial returns 1. Exceptions
                        // from building the request or starting the load are dropped by the catch
                        // below.
                        InterstitialAd.load(activity,
                                adUnitId, adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // With interstitialAd null, showInterstitial returns 1.
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        // A later successful load replaces the held ad, so only
                                        // the newest one can be shown.
                                        interstitialAd = loadedAd;
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // The activity is finished 600 ms after this
                                                // callback, through handler.
                                                if (activity != null) {
                                                    try {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                activity.finish();
                                                            }
                                                        }, 600L);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }

                                            // A failed show leaves interstitialAd set, because
                                            // only onAdShowedFullScreenContent clears it, so a
                                            // later showInterstitial call tries the same ad again.
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // Once interstitialAd is cleared, showInterstitial returns 1.
                                                interstitialAd = null;
                                            }
                                        });
                                    }
                                }
                        );

                    }

                } catch (Exception e3) {
                }

            } // run()
        }); // handler

        return result_code;

    }

    /**
     * Only blocks showing; a load already posted keeps running and its ad is still stored.
     */
    public void pauseAds () {
        adsEnabled = false;
    }

    /**
     * Ads are enabled at once. messageCallback is then passed to fetchRemoteConfig, and when it is
     * invoked, its arg1 may turn them off again.
     */
    public void resumeAds () {

        adsEnabled = true;

        RemoteConfigManager rcm = new RemoteConfigManager();
        rcm.fetchRemoteConfig(activity, messageCallback);
    }

    /**
     * arg1 of 0 disables ads and 1 enables them. Any other value, or a null message, leaves
     * adsEnabled unchanged. Returning false lets a Handler using this callback still run its own
     * handleMessage.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message == null)
                return false;

            int resultX = message.arg1;

            if(resultX == 0) {
                adsEnabled = false;
            }
            else if(resultX == 1) {
                adsEnabled = true;
            }
            return false;
        }
    };


    /**
     * Shows interstitial ad, if available
     * @return result code 0=interstitial ad was forced to show, 1=was not 'forced' to show interstitial
     */
    public int showInterstitial() {
        // Stays 1 unless ads are enabled, interstitialAd and activity are set, the preference is nonzero and interstitialAd.show(activity) returns without
        // throwing. The preference is read again here, so clearing it after loading stops the
        // show.
        int flow = 1;

        if(adsEnabled && interstitialAd != null && activity != null) {
            try {
                SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

                long value_once = sp.getLong(activity.getString(R.string.FCMRC_CMTX_7113), 0l);

                if(value_once != 0l) {
                    interstitialAd.show(activity);
                    flow = 0;
                }
            } catch (Exception e) {
            }
        }
        return flow;
    }

}
