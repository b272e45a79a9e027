package host;

import android.os.Handler;
import android.os.Looper;

import review.ReviewData;
import tasks.TaskResult;

/**
 * Stand-in for Play In-App Review's ReviewManager (com.google.android.play.core.review): handler is
 * the main-thread handler the flow's result receiver answers on. requestReviewFlow gives a
 * finished, successful review whose screen is the stand-in PlayCoreDialogWrapperActivity (no Play
 * confirmation intent is needed for it).
 */
public final class FileActionHost {
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** ReviewManager.requestReviewFlow: a completed task with a ReviewInfo. */
    public TaskResult requestReviewFlow() {
        return com.google.android.gms.internal.mlkit_vision_subject_segmentation.o0_2.c(new ReviewData(null, false));
    }
}
