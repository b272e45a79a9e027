package app.gallery;

import android.widget.RatingBar;

import java.util.concurrent.ThreadPoolExecutor;

import jobs.ExportJob;
import tasks.ExecutorHolder;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final RatingLoader owner;

    public RatingChangeListener(RatingLoader ratingLoader) {
        this.owner = ratingLoader;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only changes made by the user are saved, so the programmatic setRating in
        // RatingUiUpdater causes no write-back.
        if (fromUser) {
            ExecutorHolder holder = (ExecutorHolder) this.owner.env.third;
            // The job is given its executor before execute is called.
            ExportJob job = new RatingUpdateTask(this, rating);
            (job.executor = (ThreadPoolExecutor) holder.executor).execute(job);
        }
    }
}
