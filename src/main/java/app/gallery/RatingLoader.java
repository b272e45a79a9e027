/*
 * Background job that reads the item's rating and label and binds them to the rating and label
 * views. It takes the preferences, store and activity from the NsdHelper environment. The rating
 * comes from the store's EXIF data, or else from the first XMP sidecar. It then installs listeners
 * that save later edits and posts a RatingUiUpdater to the UI thread. For SMB items with network
 * rating off, it only posts a separate UI update and stops.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import com.elrelia.component.exif.LibraryExif;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import handlers.VideoStateListener;
import com.elrelia.component.Threading.ThreadRunnable;
import app.crop.XmpSidecar;
import ads.client.NsdHelper;

public final class RatingLoader extends ThreadRunnable {
    /**
     * Shared environment. The classes here read the store from first, the activity from second,
     * SharedPreferences from fourth, an optional refresh Runnable from fifth, and the executor
     * from executorHolder.
     */
    public final NsdHelper env;

    public final ExtendedFile item;

    public final View rootView;

    /**
     * A View visibility value that RatingUiUpdater applies to the label group.
     */
    public final int labelVisibility;

    public RatingLoader(NsdHelper nsdHelper, ExtendedFile item, View view, int i) {
        this.env = nsdHelper;
        this.item = item;
        this.rootView = view;
        this.labelVisibility = i;
    }

    @Override
    public final void run() {
        NsdHelper env = this.env;
        SharedPreferences sharedPreferences = (SharedPreferences) env.fourth;
        androidx.emoji2.text.v_2 store = (androidx.emoji2.text.v_2) env.first;
        Activity activity = (Activity)  env.second;
        // Stays 0 when the item is null.
        int rating = 0;
        boolean ratingNetwork = sharedPreferences.getBoolean("ratingNetwork", false);
        ExtendedFile item = this.item;

        // Network files are only rated when the setting allows it
        if (item != null && item.isSmb() && !ratingNetwork) {
            activity.runOnUiThread(new VideoStateListener(this, 14));
            return;
        }
        if (item != null) {
            LibraryExif exif = store.p(item);
            if (exif != null) {
                rating = exif.rating;
            } else {
                // get(0) requires the sidecar list to have at least one entry.
                rating = ((XmpSidecar) androidx.emoji2.text.v_2.y((Context) store.d, item).get(0)).getRating();
            }
        }
        String label = store.r(item);
        View view = this.rootView;
        LabelViewRound labelViewRound = (LabelViewRound) view.findViewById(R.id.label);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
        // RatingChangeListener ignores non-user changes, so the setRating posted below does not
        // save the value again.
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        labelViewRound.setOnLabelChangeListener(new LabelChangeListener(this));
        activity.runOnUiThread(new RatingUiUpdater(this, ratingBar, rating, labelViewRound, label));
    }

}
