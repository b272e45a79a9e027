package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import tasks.TaskResult;

/** Stand-in for com.google.android.gms.tasks.Tasks. */
public final class o0_2 {
    /** Tasks.forResult: a task that finished successfully with result. */
    public static TaskResult c(final Object result) {
        return new TaskResult() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public Object getResult() {
                return result;
            }

            @Override
            public Exception getError() {
                return null;
            }
        };
    }
}
