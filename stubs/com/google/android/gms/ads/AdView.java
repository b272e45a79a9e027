package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import adcore.RequestConfigurationCallback;

/**
 * Stand-in for com.google.android.gms.ads.AdView (Play services ads are not served): a banner
 * frame that loads nothing, so it stays empty and collapsed.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** loadAd: no ad network is reached and nothing is filled. */
    public void a(RequestConfigurationCallback request) {
        // Only hides the banner, while the library's loadAd fetches an ad.
        setVisibility(GONE);
    }
}
