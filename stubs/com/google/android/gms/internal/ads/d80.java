package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Mobile Ads SDK's job holder that BackgroundTask forwards messages through
 * (Play services ads are not served): c is the target the messages go to.
 */
public class d80 {
    public Object c;

    public d80(Object target) {
        this.c = target;
    }
}
