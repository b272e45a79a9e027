/*
 * Receives a new label string and runs a LabelChangeTask on the executor held in the
 * RatingLoader's environment, so the store write happens off the calling thread.
 */
package app.gallery;

import java.util.concurrent.ThreadPoolExecutor;

import com.elrelia.component.Threading.ThreadRunnable;
import app.ui.StringCallback;
import com.elrelia.component.Threading.ThreadExecutor;

public final class LabelChangeListener extends StringCallback {
    public final RatingLoader owner;

    public LabelChangeListener(RatingLoader ratingLoader) {
        this.owner = ratingLoader;
    }

    @Override
    public final void onResult(String str) {
        ThreadExecutor holder = this.owner.env.executorHolder;
        ThreadRunnable job = new LabelChangeTask(this, str);
        (job.executor = (ThreadPoolExecutor) holder.executor).execute(job);
    }
}
