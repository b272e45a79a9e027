package com.google.android.gms.internal.ads;

/** Stand-in for the Mobile Ads overlay controller: its overlay activity holder (d). */
public class mo {
    public Object d;
}
