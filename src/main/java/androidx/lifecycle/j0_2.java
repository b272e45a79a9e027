/*
 * Finishes a benchmark submission on the UI thread. The constructor captures the submitting
 * thread, whether the send worked and the server's answer, and run() closes that thread's progress
 * dialog. If the activity is still alive, it then shows either the answer or a generic error. Both
 * OK buttons get a BenchmarkDialogListener that holds this runnable, with 0 on success and 1 on
 * failure.
 */
package androidx.lifecycle;

import com.elrelia.component.activity.AboutActivity;
import com.elrelia.component.activity.ActivityHolder;
import com.elrelia.component.activity.BenchmarkDialogListener;
import com.elrelia.component.activity.BenchmarkSubmitThread;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

/**
 * A runnable merged by R8 from several owners. As the end of a benchmark submission (posted to the
 * UI thread by BenchmarkSubmitThread): b = whether it was sent, c = the server's answer (the id of
 * the stored result), d = the run. It closes the progress and tells the outcome.
 */
public final class j0_2 implements Runnable {
    public final BenchmarkSubmitThread a;
    public final boolean b;
    public final Object c;
    public final Object d;

    public j0_2(BenchmarkSubmitThread thread, boolean success, String answer) {
        this.a = thread;
        this.b = success;
        this.c = answer;
        // Built when the runnable is made, from the thread's activity, result, user and device
        // info as they are at that moment.
        this.d = new ActivityHolder(thread.activity, thread.result, thread.user, thread.deviceInfo);
    }

    @Override
    public void run() {
        AboutActivity activity = a.activity;
        try {
            // Dismissing can throw once the dialog's window is gone; the error is swallowed so the
            // outcome can still be shown.
            a.dialog.dismiss();
        } catch (Throwable ignored) {
        }
        // A dialog cannot be shown on a finishing or destroyed activity, so the outcome is
        // dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.submitBenchmark);
        ((AlertParams) builder.params).cancelable = true;
        // A send that reports success but brings no answer is treated as a failure.
        if (b && c != null) {
            // The result is stored: the answer names it, and the results page can be opened.
            ((AlertParams) builder.params).message = (String) c;
            builder.setPositiveButton(R.string.ok, new BenchmarkDialogListener(this, 0));
            builder.setNegativeButton(R.string.close, null);
        } else {
            ((AlertParams) builder.params).message = activity.getString(R.string.errorSorry);
            builder.setPositiveButton(R.string.ok, new BenchmarkDialogListener(this, 1));
        }
        builder.show();
    }
}
