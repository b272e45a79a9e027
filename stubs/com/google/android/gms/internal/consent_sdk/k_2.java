package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the UMP consent form WebView. */
public class k_2 extends WebView {
    public k_2(Context context) {
        super(context);
    }
}
