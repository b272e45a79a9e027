/*
 * A Thread whose run executes the given Runnable, with the activity and progress dialog of that
 * job kept beside it so code holding the thread can reach them.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A background job of an activity that shows its progress in a dialog: ProgressReporter posts the
 * progress text to the dialog, and cancelling the dialog (DismissCancelListener) interrupts the
 * job.
 */
public class DevelopHolder2 extends Thread {
    public final Activity activity;
    public final ProgressDialog dialog;

    public DevelopHolder2(Activity activity, ProgressDialog dialog, Runnable job) {
        // Because the job goes to Thread's constructor, start() runs it on the new thread.
        super(job);
        this.activity = activity;
        this.dialog = dialog;
    }
}
