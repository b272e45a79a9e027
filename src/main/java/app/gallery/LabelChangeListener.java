package app.gallery;

import java.util.concurrent.ThreadPoolExecutor;

import jobs.ExportJob;
import labels.LabelChangeCallback;
import tasks.ExecutorHolder;

public final class LabelChangeListener extends LabelChangeCallback {
    public final RatingLoader owner;

    public LabelChangeListener(RatingLoader ratingLoader) {
        this.owner = ratingLoader;
    }

    @Override
    public final void onLabelChanged(String str) {
        ExecutorHolder holder = (ExecutorHolder) this.owner.env.third;
        // Each label change runs as a separate job on the shared executor, so the write happens
        // off the UI thread.
        ExportJob job = new LabelChangeTask(this, str);
        (job.executor = (ThreadPoolExecutor) holder.executor).execute(job);
    }
}
