package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for com.google.android.gms.common.api.internal.BasePendingResult; c is its
 * forceFailureUnlessReady.
 */
public abstract class BasePendingResult<R> {
    public Status failure;

    /** Fails the result with status unless it already has one. */
    public void c(Status status) {
        if (failure == null) {
            failure = status;
        }
    }
}
