package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

/** Stand-in for the UMP consent form loader: a(listener, executor) runs the listener on the executor. */
public class g {
    public void a(Runnable listener, Executor executor) {
        executor.execute(listener);
    }
}
