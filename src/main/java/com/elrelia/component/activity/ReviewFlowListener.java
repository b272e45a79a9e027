/*
 * Handles the result of an in-app review request made from the develop screen. On success it
 * either takes the no-op path or starts the Play Core dialog wrapper activity. That activity gets
 * the confirmation intent, the window's system UI flags and a result receiver bound to the host's
 * handler. On failure it logs the error. When showToast is set, a long toast reports the outcome.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import host.FileActionHost;
import review.ReviewData;
import review.ReviewResultReceiver;
import tasks.CompletionListener;
import tasks.TaskSource;
import tasks.TaskResult;

public final class ReviewFlowListener implements CompletionListener {
    public final boolean showToast;
    public final Develop develop;
    public final FileActionHost handlerRef;

    public ReviewFlowListener(Develop develop, FileActionHost fileActionHost, boolean z) {
        this.develop = develop;
        this.handlerRef = fileActionHost;
        this.showToast = z;
    }

    @Override // tasks.CompletionListener
    public final void onComplete(TaskResult task) {
        int[] iArr = Develop.PANEL_IDS;

        boolean successful = task.isSuccessful();
        Activity activity = this.develop;
        boolean z = this.showToast;
        if (successful) {
            ReviewData reviewData = (ReviewData) task.getResult();
            if (reviewData.isNoOp) {
                com.google.android.gms.internal.mlkit_vision_subject_segmentation.o0_2.c(null);
            } else {
                Intent intent = new Intent(activity, (Class<?>) PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewData.confirmationIntent);
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskSource completionSource = new TaskSource();

                // The receiver pairs the host's handler with a fresh TaskSource that is created
                // here and not kept by this listener.
                intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) this.handlerRef.handler, completionSource));
                activity.startActivity(intent);
            }
            if (z) {
                // Duration 1 is Toast.LENGTH_LONG. The success toast shows for both the no-op and
                // the launched case.
                Toast.makeText(activity, "Review flow requested (launchReviewFlow called)", 1).show();
                return;
            }
            return;
        }
        Log.d("review", "requestReviewFlow failed: " + task.getError());
        if (z) {
            Toast.makeText(activity, "Review flow failed: " + task.getError(), 1).show();
        }
    }
}
