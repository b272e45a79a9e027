package com.google.android.gms.internal.ads;

/** Stand-in for a Mobile Ads signal request. */
public class i20 {
}
