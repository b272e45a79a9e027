package com.google.android.gms.internal.ads;

/** Stand-in for a Mobile Ads signal cache entry built from one request. */
public class nm0 {
    public final i20 request;

    public nm0(i20 request) {
        this.request = request;
    }
}
