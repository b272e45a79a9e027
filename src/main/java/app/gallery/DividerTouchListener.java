/*
 * Lets the user drag the divider beside the preview pane to resize the pane. A press records the
 * finger's raw x and the pane's current width. Each move sets a fixed pixel width, clamped between
 * a floor and 70% of the row. Lifting or cancelling the touch stores that width in dp under the
 * pane's per-screen-width preference key. Every event goes to the gesture detector first, and the
 * listener always returns true, so it consumes the whole touch sequence.
 */
package app.gallery;

import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;

import com.elrelia.component.activity.Gallery;

public final class DividerTouchListener implements View.OnTouchListener {
    public final GalleryPreviewPane owner;
    public final GestureDetector gestureDetector;
    public final LinearLayout container;
    /**
     * Raw screen x at the press. Together with startWidth it forms the baseline that each move is
     * measured from.
     */
    public float startX;
    public int startWidth;

    public DividerTouchListener(GalleryPreviewPane galleryPreviewPane, GestureDetector gestureDetector,
                                LinearLayout linearLayout) {
        this.owner = galleryPreviewPane;
        this.gestureDetector = gestureDetector;
        this.container = linearLayout;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GalleryPreviewPane galleryPreviewPane = this.owner;
        Gallery host = galleryPreviewPane.gallery;
        View paneView = galleryPreviewPane.previewPane;
        this.gestureDetector.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        // The masked action values are 0 for DOWN, 1 for UP, 2 for MOVE and 3 for CANCEL.
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                // A width of 0 means the pane is still weight-sized, so nothing is saved.
                if (paneView.getLayoutParams().width > 0) {
                    // Pixels are divided by density to get dp. For example, 720 px at density 2.0
                    // saves 360.
                    float width = ((float) paneView.getLayoutParams().width) /
                            host.getResources().getDisplayMetrics().density;
                    PreferenceManager.getDefaultSharedPreferences(host).edit().
                            putFloat(galleryPreviewPane.widthPreferenceKey(),
                            width).apply();
                }
            } else if (actionMasked == 2) {
                // Moving left widens the pane. With startWidth 500 and startX 800, a rawX of 700
                // gives a target of 600.
                int target = Math.round(((float) this.startWidth) - (motionEvent.getRawX() - this.startX));
                int minWidth = e9_2.a(host, 240.0f);
                // The upper bound is 70% of the row. On a narrow row it is raised to the floor, so
                // the clamp below always has max ≥ min.
                int round = Math.round(((float) this.container.getWidth()) * 0.7f);
                if (round < minWidth) {
                    round = minWidth;
                }
                // Clamps the target. With minWidth 480 and a 1000 px row (max 700), a target of
                // 900 becomes 700 and a target of 300 becomes 480.
                int min = Math.max(minWidth, Math.min(round, target));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) paneView.getLayoutParams();
                // Weight 0 makes the LinearLayout use the fixed width instead of sharing spare
                // space.
                layoutParams.weight = 0.0f;
                layoutParams.width = min;
                paneView.setLayoutParams(layoutParams);
            }
        } else {
            this.startX = motionEvent.getRawX();
            this.startWidth = paneView.getWidth();
            // Keeps parent views from taking over the gesture, so MOVE events keep reaching the
            // divider.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
