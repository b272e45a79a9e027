package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads click-signal exception. */
public class zzaqr extends Exception {
    public zzaqr(String message) {
        super(message);
    }
}
