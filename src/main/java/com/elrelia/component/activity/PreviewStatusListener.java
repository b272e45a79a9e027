/*
 * Receives a loaded full-screen ad and decides whether to show it. In mode 0 it shows the ad over
 * the develop screen at once. In any other mode it shows the ad over the quick view's parent only
 * when more than five minutes have passed since the time stored under adInterstitialQuickView. A
 * load error does nothing in either mode.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import adcore.LoadAdError;
import interstitial.AdLoadCallback;
import interstitial.FullScreenAd;

public final class PreviewStatusListener extends AdLoadCallback {
    public final int mode;
    public final BaseActivity target;

    public PreviewStatusListener(BaseActivity baseActivity, int i) {
        this.mode = i;
        this.target = baseActivity;
    }

    @Override
    public final void onStarted(LoadAdError loadAdError) {
        int i = this.mode;
    }

    @Override
    public final void show(Object obj) {
        switch (this.mode) {
            case 0:
                ((FullScreenAd) obj).show((Develop) this.target);
                break;
            default:
                FullScreenAd fullScreenAd = (FullScreenAd) obj;
                QuickView quickView = (QuickView) this.target;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(quickView.activity);
                // On first use the stored time is set ten minutes ahead. Because now minus (start
                // + 600000) must exceed 300000, the first ad appears no sooner than fifteen
                // minutes after start.
                if (!defaultSharedPreferences.contains("adInterstitialQuickView")) {
                    defaultSharedPreferences.edit().putLong("adInterstitialQuickView", System.currentTimeMillis() + 600000).commit();
                }
                if (System.currentTimeMillis() - defaultSharedPreferences.getLong("adInterstitialQuickView", 0L) > 300000) {
                    // Showing an ad resets the stored time to now, so later ads are more than five
                    // minutes apart.
                    defaultSharedPreferences.edit().putLong("adInterstitialQuickView", System.currentTimeMillis()).commit();
                    fullScreenAd.show(quickView.getParent());
                    break;
                }
                break;
        }
    }
}
