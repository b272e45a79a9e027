package com.google.android.material.badge;

import android.view.View;
import android.widget.FrameLayout;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for com.google.android.material.badge.BadgeDrawable: a small
 * round drawable drawn in the overlay of the view it is attached to.
 */
public class BadgeDrawable extends GradientDrawable {
    public BadgeDrawable() {
        setShape(OVAL);
    }

    /** Draws the badge over anchor (in its overlay); parent is not used by the framework overlay. */
    public void attachTo(View anchor, FrameLayout parent) {
        anchor.getOverlay().remove(this);
        anchor.getOverlay().add(this);
    }
}
