package com.google.android.gms.common.api;

/** Stand-in for com.google.android.gms.common.api.Status. */
public final class Status {
    public final int statusCode;
    public final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        // Play services prints the code's name and the resolution here instead.
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
