package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads app settings: JSON (e) and last update time (f). */
public class lo {
    public final String e;
    public final long f;

    public lo(String json, long lastUpdateMs) {
        this.e = json;
        this.f = lastUpdateMs;
    }
}
