/*
 * Dialog click handler that starts a background task on the Develop activity held as a
 * BackgroundWorker's context. The mode chooses which TaskRunnable kind runs over the XmpSidecar
 * source and which callback receives completion.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

import app.crop.XmpSidecar;

public final class DevelopClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;
    public final BackgroundWorker host;
    public final XmpSidecar source;

    public DevelopClickListener3(final int mode, final XmpSidecar source, final BackgroundWorker host) {
        super();
        this.mode = mode;
        this.host = host;
        this.source = source;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                // Casting host.context to Develop requires the worker to have been built with a
                // Develop activity; any other context throws ClassCastException here.
                final Develop develop = (Develop) this.host.context;
                final TaskRunnable taskRunnable = new TaskRunnable(this.source, 2);
                final androidx.activity.d_2 callback = new androidx.activity.d_2(this.host, 6);
                final int[] develop_IDS = Develop.PANEL_IDS;
                develop.startTask(taskRunnable, callback);
                return;
            }
            default: {
                final Develop develop2 = (Develop) this.host.context;
                // Modes other than 0 run kind 1 with a ViewStateRunnable built from the same
                // source and host as the callback, where mode 0 runs kind 2.
                final TaskRunnable taskRunnable2 = new TaskRunnable(this.source, 1);
                final ViewStateRunnable viewStateRunnable = new ViewStateRunnable(0, this.source, this.host);
                final int[] develop_IDS2 = Develop.PANEL_IDS;
                develop2.startTask(taskRunnable2, viewStateRunnable);
                return;
            }
        }
    }
}
