/*
 * Watches the quick-view image's matrix and starts a full-size decode on the quick view's executor
 * once the view is zoomed beyond 1.4 while only preview data is shown.
 */
package com.elrelia.component.activity;

import java.util.concurrent.ThreadPoolExecutor;

import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.Threading.ThreadRunnable;
import image.tools.OnMatrixChangeListener;

public final class ZoomChangeListener extends OnMatrixChangeListener {
    public final QuickViewDecodeTask owner;

    public ZoomChangeListener(QuickViewDecodeTask quickViewDecodeTask) {
        this.owner = quickViewDecodeTask;
    }

    @Override
    public final void onMatrixChanged() {
        QuickViewDecodeTask quickViewDecodeTask = this.owner;
        // fullSize is fixed when the task is built, so each matrix change with zoom above 1.4
        // submits a new DecodeFullSizeTask.
        if (quickViewDecodeTask.owner.imageView.getZoomedInFactor() > 1.4f && !quickViewDecodeTask.fullSize) {
            ThreadExecutor executorHolder = quickViewDecodeTask.owner.quickView.overlayView;
            ThreadRunnable exportJob = new DecodeFullSizeTask(this);
            // The job keeps its executor and is run on it
            (exportJob.executor = (ThreadPoolExecutor) executorHolder.executor).execute(exportJob);
        }
    }
}
