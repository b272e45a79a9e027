package interstitial;

import adcore.LoadAdError;

/**
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback: onStarted is
 * onAdFailedToLoad, show is onAdLoaded (given the FullScreenAd).
 */
public abstract class AdLoadCallback {
    public void onStarted(LoadAdError error) {
    }

    public void show(Object ad) {
    }
}
