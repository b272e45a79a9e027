/*
 * Turns GestureDetector callbacks into actions on an ExtendedImageView: a long press and a
 * confirmed single tap become the view's long click and click, and a fling replaces any running
 * FlingState. Double taps go to the view's doubleTapListener first, with a double-tap zoom as the
 * fallback.
 */
package com.elrelia.component.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

  public final ExtendedImageView view;

  public GestureListener(ExtendedImageView view) {
    this.view = view;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    view.performLongClick();
  }

  @Override
  public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
    ExtendedImageView view = this.view;
    // A FlingState whose scroller is still non-null has not finished, so its state is reset to
    // NONE and its scroller stopped before the new fling starts.
    if (view.fling != null && view.fling.scroller != null) {
      FlingState at = view.fling;
      ExtendedImageView.applyState(at.view, ExtendedImageView.State.NONE);
      ((OverScroller) at.scroller.primary).forceFinished(true);
    }
    // Kept in fling so the next fling can stop it.
    view.postOnAnimation(view.fling = new FlingState(view, (int) velocityX, (int) velocityY));
    return super.onFling(event1, event2, velocityX, velocityY);
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    ExtendedImageView view = this.view;
    // The zoom runs when there is no listener or when the listener returns false, meaning it did
    // not handle the tap.
    if (view.doubleTapListener != null ? !view.doubleTapListener.onDoubleTap(e) : true)
      view.doubleTapZoom(e.getX(), e.getY());
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    GestureDetector.OnDoubleTapListener lis = view.doubleTapListener;
    if (lis != null)
      return lis.onDoubleTapEvent(e);
    return false;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event) {
    ExtendedImageView view = this.view;
    // A listener, if set, decides single taps alone, and the view's own click is not performed.
    if (view.doubleTapListener != null)
      return view.doubleTapListener.onSingleTapConfirmed(event);
    return view.performClick();
  }
}
