/*
 * Reaches the activity through the worker's owner and writes the done count as the action bar
 * subtitle; e.g. 12 becomes "12".
 */
package com.elrelia.component.activity;

import android.app.ActionBar;
import android.app.Activity;

import app.curves.ActivityHolder;

/**
 * Posted on the UI thread after each file of a library update: kind 7 shows how many files are
 * done in the action bar of the activity the worker runs for.
 */
public final class ProgressRunnable implements Runnable {
    public final DevelopWorkerThread worker;
    public final int done;
    public final int kind;

    public ProgressRunnable(DevelopWorkerThread worker, int done, int kind) {
        this.worker = worker;
        this.done = done;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The casts assume the worker's owner is an ActivityHolder whose owner is an Activity;
        // anything else throws ClassCastException.
        Activity activity = (Activity) ((ActivityHolder) worker.owner).owner;
        ActionBar bar = activity.getActionBar();
        // Other kinds, and screens without an action bar, leave the subtitle unchanged.
        if (kind == 7 && bar != null) {
            bar.setSubtitle(String.valueOf(done));
        }
    }
}
