/*
 * A Runnable posted to the UI thread whose kind picks one of two rating-screen updates. Each kind
 * expects its own owner type: RatingLoader for 14 and BatchRatingTask for 21.
 */
package handlers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.gallery.RatingLoader;
import app.ui.BatchRatingTask;

/**
 * UI-thread runnable of the rating screens, picked by kind.
 * 14: a network file whose rating is not read (the "ratingNetwork" setting is off): the rating
 * controls are hidden and the network notice is shown.
 * 21: the batch rating has run through the clipboard: the progress dialog closes, a toast says so
 * and the dialog's done listener runs when it is a Runnable.
 */
public final class VideoStateListener implements Runnable {
    public final Object owner;
    public final int kind;

    public VideoStateListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Owner is cast by kind, so a wrong pairing fails with ClassCastException.
        switch (kind) {
            case 14: {
                RatingLoader loader = (RatingLoader) owner;
                View view = loader.rootView;
                view.findViewById(R.id.ratingLabelLayout).setVisibility(View.GONE);
                view.findViewById(R.id.ratingNetwork).setVisibility(View.VISIBLE);
                // The label group keeps the visibility the loader recorded, instead of being
                // forced on or off.
                view.findViewById(R.id.ratingLabelGroup).setVisibility(loader.labelVisibility);
                return;
            }
            case 21: {
                BatchRatingTask task = (BatchRatingTask) owner;
                task.exifData.cancel();
                Toast.makeText((Context) task.host.f, R.string.batchRatingDone, Toast.LENGTH_LONG).show();
                // The instanceof check skips both null and a non-Runnable value.
                if (task.host.h instanceof Runnable) {
                    ((Runnable) task.host.h).run();
                }
                return;
            }
            default:
                // Any other kind is a programming error and fails loudly.
                throw new UnsupportedOperationException("runnable kind " + kind);
        }
    }
}
