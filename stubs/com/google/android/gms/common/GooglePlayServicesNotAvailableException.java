package com.google.android.gms.common;

/**
 * Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException: Play
 * services are missing and cannot be repaired.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
