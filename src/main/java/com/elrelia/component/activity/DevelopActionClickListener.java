/*
 * Click handler that keeps a worker, a flag and a sidecar. A click while the flag is false casts
 * the worker's context to Develop and passes the sidecar to applySource as both arguments.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.crop.XmpSidecar;

/**
 * A tap on a virtual copy in Develop's copy strip (VirtualCopyPopulator) shows that copy; the copy
 * already shown (current) is left as it is.
 */
public final class DevelopActionClickListener implements View.OnClickListener {
    public final BackgroundWorker worker;
    public final boolean current;
    public final XmpSidecar copy;

    public DevelopActionClickListener(BackgroundWorker worker, boolean current, XmpSidecar copy) {
        this.worker = worker;
        this.current = current;
        this.copy = copy;
    }

    @Override
    public void onClick(View view) {
        // The cast happens only in this branch, so the context has to be a Develop only for copies
        // that are not current.
        if (!current) {
            ((Develop) worker.context).applySource(copy, copy);
        }
    }
}
