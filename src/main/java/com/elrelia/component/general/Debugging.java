/*
 * Logs the milliseconds between successive countTime calls under a "Profiling:" tag, using one
 * shared static timestamp.
 */
package com.elrelia.component.general;

import android.os.SystemClock;
import android.util.Log;

public class Debugging {
    private static final boolean DEBUG_ENABLED = true;
    static long lastTime = 0;

    /**
     * The first call, and any call with an empty message, only resets the timer without logging.
     */
    public static void countTime(String message) {
        long currentTime = SystemClock.elapsedRealtime();
        long delta = currentTime - lastTime;

        if (lastTime != 0 && !message.equals("") && DEBUG_ENABLED) {
            Log.d("Profiling: " + message, delta + " ms");
        }

        lastTime = SystemClock.elapsedRealtime();
    }
}
