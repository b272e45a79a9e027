package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads signal helpers: v wraps a request as a cache entry. */
public final class j30 {
    public static nm0 v(i20 request) {
        return new nm0(request);
    }
}
