/*
 * Pushes XMP settings into the Develop activity behind a BackgroundWorker, whose context must be a
 * Develop. Branches 0 and 1 apply the held settings directly. Any other branch builds a fresh
 * XmpSidecar from the same context and source file, then posts a branch 1 runnable with it to the
 * UI thread, so only the apply step is tied to that thread.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class ViewStateRunnable implements Runnable {
    public final int branch;
    public final BackgroundWorker worker;
    public final XmpSidecar settings;

    public ViewStateRunnable(int branch, XmpSidecar settings, BackgroundWorker worker) {
        this.branch = branch;
        this.worker = worker;
        this.settings = settings;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                ((Develop) worker.context).updateDevelop(settings, null);
                break;
            case 1:
                ((Develop) worker.context).updateDevelop(settings, null);
                break;
            default: {
                XmpSidecar updated = new XmpSidecar(
                        settings.context, settings.sourceFile, false);
                ViewStateRunnable update = new ViewStateRunnable(
                        1, updated, worker);
                ((Develop) worker.context).runOnUiThread(update);
                break;
            }
        }
    }
}
