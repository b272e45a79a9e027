package com.elrelia.component.activity;

import java.util.concurrent.ThreadPoolExecutor;

import executors.ExecutorHolder;
import jobs.ExportJob;
import matrix.MatrixChangeListener;

/**
 * Starts one full-size decode once the user zooms past 1.4x on an image that only has a preview.
 */
public final class ZoomChangeListener extends MatrixChangeListener {
    public final QuickViewDecodeTask owner;

    public ZoomChangeListener(QuickViewDecodeTask quickViewDecodeTask) {
        this.owner = quickViewDecodeTask;
    }

    @Override
    public final void onMatrixChanged() {
        QuickViewDecodeTask quickViewDecodeTask = this.owner;
        // Only fires when fullSize is false, so an image already decoded at full size never queues
        // another decode.
        if (quickViewDecodeTask.owner.imageView.getZoomedInFactor() > 1.4f && !quickViewDecodeTask.fullSize) {
            ExecutorHolder executorHolder = quickViewDecodeTask.owner.quickView.executorHolder;
            // Each matrix change past the threshold builds and queues a new job.
            ExportJob exportJob = new DecodeFullSizeTask(this);
            // The job keeps its executor and is run on it
            (exportJob.executor = (ThreadPoolExecutor) executorHolder.executor).execute(exportJob);
        }
    }
}
