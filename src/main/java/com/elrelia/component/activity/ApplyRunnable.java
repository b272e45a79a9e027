/*
 * Applies sidecar settings to the develop screen held by a background worker. It either starts a
 * background pass or updates the screen directly.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class ApplyRunnable implements Runnable {
    public final BackgroundWorker holder;
    public final boolean immediate;
    public final XmpSidecar settings;

    public ApplyRunnable(BackgroundWorker backgroundWorker, boolean z, XmpSidecar imageSource) {
        this.holder = backgroundWorker;
        this.immediate = z;
        this.settings = imageSource;
    }

    @Override // java.lang.Runnable
    public final void run() {

        BackgroundWorker backgroundWorker = this.holder;
        // The worker's context must be a Develop, or this cast throws a ClassCastException.
        Develop develop = (Develop) backgroundWorker.context;

        if (this.immediate) {
            XmpSidecar imageSource = develop.xmpSidecar;
            // The immediate path ignores the stored settings. It processes the screen's current
            // sidecar on a new thread with mode 2.
            new Thread(new ViewStateRunnable(2, imageSource, backgroundWorker)).start();
        } else {
            // Otherwise the stored settings update the develop screen on the calling thread.
            develop.updateDevelop(this.settings, null);
        }
    }
}
