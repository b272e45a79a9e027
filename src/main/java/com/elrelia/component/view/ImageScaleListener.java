/*
 * Turns pinch gestures reported by a ScaleGestureDetector into zoom changes on an
 * ExtendedImageView. When a pinch begins, the view enters ZOOM state and any pending hold is
 * cancelled. Each scale step zooms about the pinch focus point and then notifies the move
 * listener. When the pinch ends, the state returns to NONE. If the zoom has left the allowed
 * range, a SnapScaleRunnable is posted to animate it back about the view centre.
 */
package com.elrelia.component.view;

import android.view.ScaleGestureDetector;

import app.ui.OnTouchImageViewListener;

public final class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ExtendedImageView imageView;

    public ImageScaleListener(ExtendedImageView imageView) {
        super();

        this.imageView = imageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        imageView.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);

        OnTouchImageViewListener changeListener = imageView.touchImageViewListener;
        if (changeListener != null) {
            changeListener.onMove();
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        ExtendedImageView.applyState(imageView, ExtendedImageView.State.ZOOM);

        // Marks the hold as cancelled and tells the hold listener that no hold is active, so a
        // two-finger press is not reported as a hold.
        imageView.holdState = ExtendedImageView.HoldState.Canceled;
        if (imageView.holdStateListener != null) {
            imageView.holdStateListener.onHoldState(false);
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);

        ExtendedImageView.applyState(imageView, ExtendedImageView.State.NONE);

        float targetScale = imageView.zoom;
        boolean shouldAnimate = false;

        // Snap back into the allowed zoom range
        if (imageView.zoom > imageView.maxZoom) {
            targetScale = imageView.maxZoom;
            shouldAnimate = true;
        } else {
            // With allowOverZoom, zoom may shrink to half of minZoom before snapping back; for
            // example, with minZoom 1 the threshold is 0.5, so zoom 0.7 stays while 0.4 snaps to
            // 1.
            double minTargetScale = imageView.minZoom * (imageView.allowOverZoom ? 0.5 : 1f);

            if (imageView.zoom < minTargetScale) {
                targetScale = imageView.minZoom;
                shouldAnimate = true;
            }
        }

        if (shouldAnimate) {
            SnapScaleRunnable snapRunnable = new SnapScaleRunnable(imageView, targetScale, imageView.viewWidth / 2, imageView.viewHeight / 2, true);

            imageView.postOnAnimation(snapRunnable);
        }

    }
}
