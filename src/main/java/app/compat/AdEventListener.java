/*
 * Passes each non-null ad error's reason, together with the stored context, to
 * MobileAdsManager.handleAdError. A null error is ignored. The manager passed to the constructor
 * is not kept.
 */
package app.compat;

import android.content.Context;

import ads.client.AdError;
import ads.client.AdEventCallback;
import ads.client.MobileAdsManager;

public final class AdEventListener extends AdEventCallback {
    public final Context context;

    public AdEventListener(MobileAdsManager mobileAdsManager, Context context2) {
        this.context = context2;
    }

    @Override
    public final void onAdEvent(AdError adError) {
        if (adError != null) {
            MobileAdsManager.handleAdError(this.context, adError.reason, true, true);
        }
    }
}
