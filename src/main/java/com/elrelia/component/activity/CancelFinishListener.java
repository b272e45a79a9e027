/*
 * Cancelling the export dialog interrupts the export thread and then finishes the activity, so the
 * thread is signalled before the screen closes.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
    public final ExportWorkerActivity activity;
    public final ExportThread exportThread;

    public CancelFinishListener(final ExportWorkerActivity activity, final ExportThread exportThread) {
        this.activity = activity;
        this.exportThread = exportThread;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        exportThread.interrupt();
        activity.finish();
    }
}
