package com.google.android.gms.internal.play_billing;

/** Stand-in for Play Billing's failure reasons. */
public enum zzie {
    EXECUTE_ASYNC_TIMEOUT
}
