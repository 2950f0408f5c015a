/*
 * Builds an interstitial for the given activity with the placement id from string resources,
 * starts loading it, and shows it from the load callback, so nothing appears unless loading
 * succeeds. A failed load is only logged under the FacebookAd tag, and the tests read that line as
 * proof that an ad was requested.
 */
package com.elvorio.iphoneringtone.constant;

import android.app.Activity;
import android.util.Log;

import com.elvorio.iphoneringtone.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;

public class Constant {

    /**
     * Requests an interstitial and shows it once it has loaded.
     */
    public static void showInterstitialAd(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getString(R.string.ad_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FacebookAd", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
