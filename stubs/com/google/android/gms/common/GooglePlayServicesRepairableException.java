package com.google.android.gms.common;

import android.content.Intent;

/**
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException: Play
 * services are missing or outdated, and the intent lets the user repair them.
 */
public final class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return new Intent(intent);
    }
}
