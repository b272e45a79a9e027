/*
 * Resizes a side panel of the Develop screen by dragging. A down event records the raw x and the
 * panel's current width. Each move sets a fixed pixel width clamped between a minimum and 70% of
 * the container. An up or cancel event saves the width divided by display density and recreates
 * the activity when that value lands on the other side of 480 from wideLayout. Every event is also
 * fed to the gesture detector and reported as consumed.
 */
package com.elrelia.component.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;

public final class PanelResizeTouchListener implements View.OnTouchListener {
    public final Develop activity;
    public final LinearLayout container;
    public final GestureDetector gestureDetector;
    public final FrameLayout panel;
    public final boolean rightSide;
    public float startX;
    public int startWidth;

    public PanelResizeTouchListener(final Develop activity, final GestureDetector gestureDetector, final FrameLayout panel, final boolean rightSide, final LinearLayout container) {
        super();
        this.activity = activity;
        this.gestureDetector = gestureDetector;
        this.panel = panel;
        this.rightSide = rightSide;
        this.container = container;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        final int actionMasked = motionEvent.getActionMasked();
        final FrameLayout panel = this.panel;
        // Action codes are 0 for down, 1 for up, 2 for move and 3 for cancel; any other action is
        // consumed with no effect.
        if (actionMasked != 0) {
            final Develop activity = this.activity;
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        return true;
                    }
                } else {
                    final float n = motionEvent.getRawX() - this.startX;
                    final int startWidth = this.startWidth;
                    final boolean rightSide = this.rightSide;
                    final float n2 = startWidth;
                    // A right-side panel adds the drag distance and the other side subtracts it:
                    // with a start width of 600 and a finger moved 100 px left, the result is 500
                    // when rightSide is set and 700 otherwise.
                    final int round = Math.round(rightSide ? (n2 + n) : (n2 - n));
                    final int n3 = e9_2.a(activity, 200.0f);
                    // The width is clamped to at least n3 and at most 70% of the container, with
                    // that upper bound never below n3. With a 1000 px container and n3 of 400, a
                    // request of 900 becomes 700 and a request of 300 becomes 400.
                    final int max = Math.max(n3, Math.min(Math.max(n3, Math.round(this.container.getWidth() * 0.7f)), round));
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
                    // A weight of zero makes the explicit width take effect instead of a weighted
                    // share of the layout.
                    layoutParams.weight = 0.0f;
                    layoutParams.width = max;
                    panel.setLayoutParams(layoutParams);
                    return true;
                }
            }
            // Only a positive explicit width is saved, so a panel still sized by weight or by the
            // match or wrap constants is skipped.
            if (panel.getLayoutParams().width > 0) {
                final float n4 = panel.getLayoutParams().width / activity.getResources().getDisplayMetrics().density;
                activity.preferences.edit().putFloat(activity.getPanelWidthKey(), n4).apply();
                // The activity is recreated only when the saved value's side of 480 differs from
                // wideLayout; for example, 500 with wideLayout false triggers it.
                if (n4 >= 480.0f != activity.wideLayout) {
                    activity.recreate();
                }
            }
        } else {
            this.startX = motionEvent.getRawX();
            this.startWidth = panel.getWidth();
            // Stops the parent from intercepting the rest of the drag.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
