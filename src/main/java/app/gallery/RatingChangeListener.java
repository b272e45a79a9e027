/*
 * Queues a RatingUpdateTask with the new rating on the executor from the RatingLoader's
 * environment.
 */
package app.gallery;

import android.widget.RatingBar;

import java.util.concurrent.ThreadPoolExecutor;

import com.elrelia.component.Threading.ThreadRunnable;
import com.elrelia.component.Threading.ThreadExecutor;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final RatingLoader owner;

    public RatingChangeListener(RatingLoader ratingLoader) {
        this.owner = ratingLoader;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // setRating calls made in code arrive with fromUser false, so showing a loaded rating
        // never writes it back.
        if (fromUser) {
            ThreadExecutor holder = this.owner.env.executorHolder;
            ThreadRunnable job = new RatingUpdateTask(this, rating);
            (job.executor = (ThreadPoolExecutor) holder.executor).execute(job);
        }
    }
}
