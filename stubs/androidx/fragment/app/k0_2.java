package androidx.fragment.app;

import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for androidx.fragment.app.FragmentManager: the
 * members the app calls under their shrunk names, handed on to the framework's FragmentManager.
 */
public class k0_2 {
    /** The host of the fragments; {@code c} is its main-thread handler. */
    public static final class Host {
        public final Handler c;

        public Host(Handler handler) {
            this.c = handler;
        }
    }

    public final android.app.FragmentManager manager;
    public final Host t;

    public k0_2(android.app.FragmentManager manager, Handler handler) {
        this.manager = manager;
        this.t = new Host(handler);
    }

    /** isLoggingEnabled */
    public static boolean E(int level) {
        // AndroidX also logs when enableDebugLogging is on; here only the log tag decides.
        return Log.isLoggable("FragmentManager", level);
    }

    /** popBackStackImmediate */
    public boolean R() {
        return manager.popBackStackImmediate();
    }
}
