/*
 * Shows a dialog for a virtual copy when its view is long-pressed, offering delete, apply or
 * cancel for that copy's sidecar.
 */
package com.elrelia.component.activity;

import android.view.View;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;
import app.crop.XmpSidecar;

public final class VirtualCopyLongClickListener implements View.OnLongClickListener {
    public final BackgroundWorker holder;
    public final int index;
    public final XmpSidecar settings;

    public VirtualCopyLongClickListener(int i, XmpSidecar imageSource, BackgroundWorker backgroundWorker) {
        this.holder = backgroundWorker;
        this.index = i;
        this.settings = imageSource;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {

        BackgroundWorker jobQueue = this.holder;
        Develop develop = (Develop) jobQueue.context;
        DialogBuilder dialogBuilder = new DialogBuilder(develop.context);
        // %1 is the copy number, %2 the copy's name.
        String string = develop.getString(R.string.virtualCopy).replace("%1", "" + this.index);
        XmpSidecar imageSource = this.settings;

        ((AlertParams) dialogBuilder.params).title = string.replace("%2", imageSource.getText("photomate:VirtualCopyName"));
        dialogBuilder.setMessage(R.string.virtualCopyInfo);
        // Both action buttons use one listener class, told apart by mode: 0 for delete and 1 for
        // apply, each with this copy's sidecar and the worker. Cancel has no listener and only
        // closes the dialog.
        dialogBuilder.setNegativeButton(R.string.delete, new DevelopClickListener3(0, imageSource, jobQueue));
        dialogBuilder.setPositiveButton(R.string.apply, new DevelopClickListener3(1, imageSource, jobQueue));
        dialogBuilder.setNeutralButton(R.string.cancel, null);
        dialogBuilder.show();
        // Returning true consumes the long press, so no click event follows.
        return true;
    }
}
