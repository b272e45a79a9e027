/*
 * Runs on the UI thread and shows the loaded values. It sets the rating bar and label, shows the
 * rating and label layout, hides the network view, and gives the label group the visibility chosen
 * when the loader was created.
 */
package app.gallery;

import android.view.View;
import android.widget.RatingBar;

import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

public final class RatingUiUpdater implements Runnable {
    public final RatingLoader owner;
    public final RatingBar ratingBar;
    public final int rating;
    public final LabelViewRound labelView;
    public final String label;

    public RatingUiUpdater(RatingLoader ratingLoader, RatingBar ratingBar, int i, LabelViewRound labelViewRound,
                           String str) {
        this.owner = ratingLoader;
        this.ratingBar = ratingBar;
        this.rating = i;
        this.labelView = labelViewRound;
        this.label = str;
    }

    @Override
    public final void run() {
        // The rating is a whole number of stars. This call reaches RatingChangeListener with
        // fromUser false, so nothing is saved.
        this.ratingBar.setRating((float) this.rating);
        this.labelView.setLabel(this.label);
        View view = this.owner.rootView;
        // Visibility 0 is VISIBLE and 8 is GONE.
        view.findViewById(R.id.ratingLabelLayout).setVisibility(0);
        view.findViewById(R.id.ratingNetwork).setVisibility(8);
        view.findViewById(R.id.ratingLabelGroup).setVisibility(this.owner.labelVisibility);
    }
}
