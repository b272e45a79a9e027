package com.google.android.gms.internal.ads;

/** Stand-in for a Play services value carried in a BundleWrapper. */
public class y_2 {
}
