package com.elrelia.component.view;

import android.view.ScaleGestureDetector;

import androidx.emoji2.text.o_2;

import com.google.common.cache.s_2;

import listener.ChangeListener;

/**
 * Pinch handling for ExtendedImageView. It zooms about the pinch focus and snaps back to the scale
 * limits when the pinch ends.
 */
public final class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ExtendedImageView imageView;

    public ImageScaleListener(ExtendedImageView imageView) {
        super();

        this.imageView = imageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        imageView.scaleAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);

        ChangeListener changeListener = imageView.changeListener;
        if (changeListener != null) {
            ((s_2) changeListener).g();
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Entering ZOOM stops panning in the touch listener. It also permanently cancels any
        // pending hold for this gesture.
        ExtendedImageView.setState(imageView, ExtendedImageView.State.ZOOM);

        imageView.holdState = ExtendedImageView.HoldState.Canceled;
        if (imageView.holdCallback != null) {
            ((o_2) imageView.holdCallback).s(false);
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);

        ExtendedImageView.setState(imageView, ExtendedImageView.State.NONE);

        float targetScale = imageView.currentScale;
        boolean shouldAnimate = false;

        // Snap back into the allowed zoom range
        if (imageView.currentScale > imageView.maxScale) {
            targetScale = imageView.maxScale;
            shouldAnimate = true;
        } else {
            // With over-zoom allowed, the user can shrink to half of minScale before snapping. For
            // example, with minScale 1.0, a scale of 0.6 stays and 0.4 snaps back to 1.0.
            double minTargetScale = imageView.minScale * (imageView.allowOverZoom ? 0.5 : 1f);

            if (imageView.currentScale < minTargetScale) {
                targetScale = imageView.minScale;
                shouldAnimate = true;
            }
        }

        if (shouldAnimate) {
            // The snap is centred on the middle of the edge area rather than the last pinch focus.
            SnapScaleRunnable snapRunnable = new SnapScaleRunnable(imageView, targetScale, imageView.edgeWidth / 2, imageView.edgeHeight / 2, true);

            imageView.postOnAnimation(snapRunnable);
        }

    }
}
