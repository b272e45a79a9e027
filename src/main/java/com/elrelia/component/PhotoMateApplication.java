package com.elrelia.component;

import android.app.Application;

import app.gallery.CrashReportHandler;

/** The app object: installs the crash capture ahead of the previous handler. */
public class PhotoMateApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
