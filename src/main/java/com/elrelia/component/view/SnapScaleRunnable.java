/*
 * Animates a zoom to targetScale over 300 ms while moving the tapped image point toward the view
 * centre. The constructor sets the state to ANIMATE_ZOOM and records the start zoom, the focus in
 * image coordinates and where that point sits in the view. Each run() takes an eased fraction t of
 * elapsed time, zooms about the focus to the interpolated scale, then translates so the focus lies
 * on its path toward the centre. It reposts itself until t reaches 1, and then returns the state
 * to NONE.
 */
package com.elrelia.component.view;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;


public final class SnapScaleRunnable implements Runnable {

  private static final int ZOOM_TIME = 300;

  public final ExtendedImageView view;
  public final long startTime;
  public final float targetScale;
  public final PointF startTranslate;
  public final PointF viewCenter;
  public final float startScale;
  public final float focusX, focusY;
  public final AccelerateDecelerateInterpolator interpolator;
  public final boolean stretch;

  public SnapScaleRunnable(ExtendedImageView view, float targetScale, float focusX, float focusY, boolean stretch) {
    this.view = view;
    interpolator = new AccelerateDecelerateInterpolator();
    ExtendedImageView.applyState(view, ExtendedImageView.State.ANIMATE_ZOOM);
    startTime = System.currentTimeMillis();
    startScale = view.zoom;
    this.targetScale = targetScale;
    this.stretch = stretch;
    PointF pointF = view.viewToImage(focusX, focusY, false);
    this.focusX = pointF.x;
    this.focusY = pointF.y;
    startTranslate = ExtendedImageView.imageToViewPoint(view, this.focusX, this.focusY);
    viewCenter = new PointF(view.viewWidth / 2, view.viewHeight / 2);
  }

  @Override
  public void run() {
    ExtendedImageView view = this.view;
    float t = interpolate();
    double scale = startScale + t * (targetScale - startScale);
    // zoomBy takes a factor, so the wanted scale is divided by the current zoom; from 1 to 3 at t
    // 0.5 the wanted scale is 2, and a current zoom of 1.6 gives a factor of 1.25.
    view.zoomBy(scale / view.zoom, focusX, focusY, stretch);
    float xCurrentScroll = startTranslate.x + t * (viewCenter.x - startTranslate.x);
    float yCurrentScroll = startTranslate.y + t * (viewCenter.y - startTranslate.y);
    PointF point = ExtendedImageView.imageToViewPoint(view, focusX, focusY);
    view.drawMatrix.postTranslate(xCurrentScroll - point.x, yCurrentScroll - point.y);
    view.centerImage();
    view.setImageMatrix(view.drawMatrix);
    if (view.touchImageViewListener != null)
      view.touchImageViewListener.onMove();
    if (t < 1f)
      view.postOnAnimation(this);
    else
      ExtendedImageView.applyState(view, ExtendedImageView.State.NONE);
  }

  private float interpolate() {
    // 150 ms elapsed gives 0.5, which the accelerate-decelerate curve keeps at 0.5; capping at 1
    // makes the last frame land exactly on targetScale.
    float t = 1f * (System.currentTimeMillis() - startTime) / ZOOM_TIME;
    t = Math.min(1f, t);
    t = interpolator.getInterpolation(t);
    return t;
  }
}
