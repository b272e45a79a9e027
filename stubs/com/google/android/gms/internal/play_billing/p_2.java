package com.google.android.gms.internal.play_billing;

import android.util.Log;

/** Stand-in for Play Billing's logger (i = warning). */
public final class p_2 {
    public static void i(String tag, String message) {
        Log.w(tag, message);
    }
}
