/*
 * Finishes a BackgroundWorker run on the main thread: the dialog closes first and the follow-up
 * runs after it, whatever the kind.
 */
package callbacks;

import android.app.ProgressDialog;

import com.elrelia.component.activity.BackgroundWorker;

/**
 * Posted to the main thread when a BackgroundWorker has gone through all its files (kind 7:
 * recycling, kind 8: restoring): closes the worker's progress dialog and runs its onDone.
 */
public final class CompletionRunnable implements Runnable {
    public final BackgroundWorker worker;
    public final int kind;

    public CompletionRunnable(BackgroundWorker worker, int kind) {
        this.worker = worker;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ProgressDialog) worker.photo).cancel();
        ((Runnable) worker.extra).run();
    }
}
