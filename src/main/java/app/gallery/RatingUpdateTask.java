/*
 * Background job that saves a user's new rating for the loader's item through the store. If the
 * environment holds a refresh Runnable in its fifth slot, the job then posts it to the activity's
 * UI thread.
 */
package app.gallery;

import android.app.Activity;

import com.elrelia.component.Threading.ThreadRunnable;
import ads.client.NsdHelper;

public final class RatingUpdateTask extends ThreadRunnable {
    public final RatingChangeListener owner;
    public final float rating;

    public RatingUpdateTask(RatingChangeListener ratingChangeListener, float rating) {
        this.owner = ratingChangeListener;
        this.rating = rating;
    }

    @Override
    public final void run() {
        // The float rating is truncated to an int for the store, so 3.5 stars would be saved as 3.
        RatingLoader loader = this.owner.owner;
        ((androidx.emoji2.text.v_2) loader.env.first).J(loader.item, (int) this.rating);
        NsdHelper env = loader.env;
        Runnable refresh = (Runnable) env.fifth;
        if (refresh != null) ((Activity) env.second).runOnUiThread(refresh);
    }
}
