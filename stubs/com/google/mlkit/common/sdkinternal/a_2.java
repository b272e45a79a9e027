package com.google.mlkit.common.sdkinternal;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for ML Kit's shared background executor (c). */
public final class a_2 {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor c() {
        return EXECUTOR;
    }
}
