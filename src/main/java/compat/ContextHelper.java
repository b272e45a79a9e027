/*
 * Wraps receiver registration so callers need not branch on the Android version.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Context helpers for newer Android versions.
 */
public final class ContextHelper {
    /**
     * Only static helpers, so no instances.
     */
    private ContextHelper() {
    }

    /**
     * Registers a receiver for the app's own broadcasts; from Android 13 on it is registered as
     * not exported, as the system requires a flag there.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED and the three-argument overload exist only from API 33. Older
        // versions take the two-argument call, and both paths return whatever the platform
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
