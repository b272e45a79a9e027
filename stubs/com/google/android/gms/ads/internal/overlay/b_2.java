package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;

/** Stand-in for the Mobile Ads overlay: the activity it is shown in (b). */
public class b_2 {
    public Activity b;
}
