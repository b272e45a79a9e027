package interstitial;

import android.app.Activity;

/**
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd. No ad is ever loaded here
 * (AdLoader reports no fill), so there is nothing to show.
 */
public abstract class FullScreenAd {
    public abstract void show(Activity activity);
}
