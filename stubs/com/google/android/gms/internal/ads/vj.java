package com.google.android.gms.internal.ads;

import android.util.Log;

/** Stand-in for the Mobile Ads logger: o = info, u = warning, q/t/A = warning with cause, y = error. */
public final class vj {
    public static void o(String message) {
        Log.i("Ads", message);
    }

    public static void u(String message) {
        Log.w("Ads", message);
    }

    public static void q(String message, Throwable t) {
        Log.w("Ads", message, t);
    }

    public static void t(String message, Throwable t) {
        Log.w("Ads", message, t);
    }

    public static void A(String message, Throwable t) {
        Log.w("Ads", message, t);
    }

    public static void y(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
