/*
 * Turns a pinch on the gallery grid into stepwise column changes. The scale factors are multiplied
 * into a running total, and the column count changes by one only when that total moves more than
 * 1.3 times away from the value at the last change. scale and lastScale are never reset, so they
 * carry over from one gesture to the next.
 */
package com.elrelia.component.activity;

import android.view.ScaleGestureDetector;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public float scale = 1.0f;
    public final GalleryFragment viewer;
    public float lastScale = 1.0f;

    public ZoomGestureListener(GalleryFragment galleryFragment) {
        this.viewer = galleryFragment;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        scaleGestureDetector.getClass();
        // Multiplies in this event's factor, so scale is the product of every factor seen since
        // the listener was created.
        this.scale = (scaleGestureDetector.getScaleFactor() * this.scale);
        float f = this.lastScale;
        // A change needs 1.3 times the scale at the last change; from 1.0, a scale of 1.35 takes a
        // column away and sets the bounds to 1.755 and about 1.038.
        float f2 = 1.3f * f;
        GalleryFragment galleryFragment = this.viewer;
        if (this.scale > f2) {
            // Spreading the fingers takes one column away; the count comes back from Gallery and
            // is applied to the grid at once.
            Gallery.changeColumns(galleryFragment.getHostContext(), -1);
            this.lastScale = this.scale;
            galleryFragment.getGridView().setNumColumns(Gallery.getColumnCount(galleryFragment.getHostContext()));
            return true;
        } else if (this.scale >= f / 1.3f) {
            return true;
        } else {
            // Pinching inward past the lower bound adds a column.
            Gallery.changeColumns(galleryFragment.getHostContext(), 1);
            this.lastScale = this.scale;
            galleryFragment.getGridView().setNumColumns(Gallery.getColumnCount(galleryFragment.getHostContext()));
            return true;
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        scaleGestureDetector.getClass();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        scaleGestureDetector.getClass();
    }
}
