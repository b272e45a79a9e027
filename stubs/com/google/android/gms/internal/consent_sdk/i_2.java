package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.atomic.AtomicReference;

/** Stand-in for the UMP consent form loader: the cached form data (c) and the pending form listener (d). */
public class i_2 {
    public final AtomicReference<Object> c = new AtomicReference<>();
    public final AtomicReference<Object> d = new AtomicReference<>();
}
