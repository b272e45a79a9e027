/*
 * Process-wide setup that runs before any screen.
 */
package com.elrelia.component;

import android.app.Application;

import app.gallery.CrashReportHandler;
import com.elrelia.component.activity.Gallery2;

/**
 * The app object: installs the crash capture ahead of the previous handler and lets the access
 * state answer from the app's context in every screen.
 */
public class PhotoMateApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // A static field, so it holds the application context rather than the context of one
        // screen.
        Gallery2.accessState.context = this;
        // getDefaultUncaughtExceptionHandler is read before the set call, so CrashReportHandler
        // receives the old handler and not itself.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
