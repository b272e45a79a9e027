package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

/** Stand-in for the UMP executors: b runs directly on the calling thread. */
public final class h_2 {
    public static final Executor b = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
