package com.google.android.gms.ads.nonagon.signalgeneration;

import com.google.android.gms.internal.ads.ce0;

/** Stand-in for the Mobile Ads signal generator: its request cache (e). */
public class c_2 {
    public ce0 e = new ce0();
}
