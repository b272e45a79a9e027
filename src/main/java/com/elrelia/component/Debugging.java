/*
 * Logs the milliseconds elapsed between consecutive countTime calls under a profiling tag.
 */
package com.elrelia.component;

import android.os.SystemClock;

public class Debugging {
    private static final boolean DEBUG_ENABLED = true;

    static long lastTime = 0;

    public static void countTime(String msg) {
        long time = (SystemClock.elapsedRealtime() - lastTime);
        // The first call and empty messages only restart the timer.
        if (lastTime != 0 && !msg.equals("")) {
            Debug.log("Profiling: " + msg, time + " ms");
        }
        lastTime = SystemClock.elapsedRealtime();
    }
}
