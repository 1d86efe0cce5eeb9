/*
 * Creates an interstitial ad for the activity and starts loading it at once; the ad may still be
 * loading when it is returned.
 */
package com.dorlavex.transitcore.utilities;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Builds the full-screen ad shown when the app is left.
 */
public class AdHelper {
  public static InterstitialAd createFullAds(Activity activity) {
    InterstitialAd interstitialAd = new InterstitialAd(activity);
    interstitialAd.loadAd(new AdRequest.Builder().build());
    return interstitialAd;
  }
}
