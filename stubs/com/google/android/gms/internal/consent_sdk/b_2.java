package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/**
 * Stand-in for the UMP SDK's consent information (com.google.android.ump.ConsentInformation, which
 * the app reaches through the SDK's component b_2.a(context)). No consent form is required here:
 * the status is NOT_REQUIRED, so ads may be requested and no form is ever built.
 */
public final class b_2 {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private static b_2 instance;

    /**
     * Fixed at NOT_REQUIRED here; the UMP SDK starts at UNKNOWN until a consent info update runs.
     */
    public int consentStatus = NOT_REQUIRED;

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** ConsentInformation.canRequestAds: the status is OBTAINED or NOT_REQUIRED. */
    public boolean canRequestAds() {
        return consentStatus == OBTAINED || consentStatus == NOT_REQUIRED;
    }
}
