package app.core;

import android.util.Log;

/** Stand-in for the Mobile Ads app singleton; only its exception reporter is used. */
public final class AppContext {
    public static final AppContext instance = new AppContext();
    public final ExceptionReporter exceptionReporter = new ExceptionReporter();

    public static final class ExceptionReporter {
        public void report(String where, Throwable t) {
            Log.e("Ads", where, t);
        }
    }
}
