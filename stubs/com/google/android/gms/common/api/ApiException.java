package com.google.android.gms.common.api;

/** Stand-in for com.google.android.gms.common.api.ApiException. */
public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        // A null message reads "null" here, where Play services leaves it empty.
        super(status.statusCode + ": " + status.statusMessage);
        this.status = status;
    }
}
