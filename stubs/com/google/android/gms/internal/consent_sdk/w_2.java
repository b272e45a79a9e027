package com.google.android.gms.internal.consent_sdk;

/** Stand-in for the UMP JavaScript helper: a caches whether evaluateJavascript works. */
public final class w_2 {
    public static Boolean a;
}
