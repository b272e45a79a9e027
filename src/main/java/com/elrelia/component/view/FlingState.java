/*
 * Animates a fling of the image by moving the view's draw matrix frame by frame. The constructor
 * sets the view's state to FLING, reads the current translation from the matrix and starts an
 * OverScroller fling whose bounds keep the image edges from passing the view edges. run() is
 * posted on each animation frame: it applies the scroller's movement since the last frame, clamps
 * the matrix and reports the old and new matrices to the gesture helper. When the scroller
 * finishes, run() sets scroller to null, which GestureListener checks to tell whether a fling is
 * still running.
 */
package com.elrelia.component.view;

import android.graphics.Matrix;
import android.widget.OverScroller;

import app.core.ClipboardManager2;

/**
 * FlingState - runnable that animates a fling of the extended image view.
 */
public final class FlingState implements Runnable {

  public final ExtendedImageView view;

  public FlingState(ExtendedImageView view, int velocityX, int velocityY) {
    this.view = view;
    ExtendedImageView.applyState(view, ExtendedImageView.State.FLING);
    scroller = new ClipboardManager2(view, view.getContext());
    view.drawMatrix.getValues(view.matrixValues);

    // Entries 2 and 5 of an Android Matrix are its x and y translation, so the fling starts from
    // the image's current offset.
    int startX = (int) view.matrixValues[2];
    int startY = (int) view.matrixValues[5];
    int minX, maxX, minY, maxY;

    // A wider image may move between viewWidth - imageWidth and 0, e.g. image 1500 and view 1000
    // allow -500..0; otherwise both bounds equal startX, so the fling cannot move it along x.
    if (ExtendedImageView.imageWidth(view) > view.viewWidth) {
      minX = view.viewWidth - (int) ExtendedImageView.imageWidth(view);
      maxX = 0;
    } else {
      maxX = minX = startX;
    }

    if (ExtendedImageView.imageHeight(view) > view.viewHeight) {
      minY = view.viewHeight - (int) ExtendedImageView.imageHeight(view);
      maxY = 0;
    } else {
      maxY = minY = startY;
    }

    ((OverScroller) scroller.primary).fling(startX, startY, velocityX, velocityY, minX,
        maxX, minY, maxY);
    lastX = startX;
    lastY = startY;
  }

  public ClipboardManager2 scroller;

  public int lastX;
  public int lastY;

  @Override
  public void run() {
    ExtendedImageView view = this.view;
    if (view.touchImageViewListener != null)
      view.touchImageViewListener.onMove();
    if (((OverScroller) scroller.primary).isFinished()) {
      scroller = null;
    } else {
      ((OverScroller) scroller.primary).computeScrollOffset();
      boolean more = ((OverScroller) scroller.primary).computeScrollOffset();
      if (more) {
        int newX = ((OverScroller) scroller.primary).getCurrX();
        int newY = ((OverScroller) scroller.primary).getCurrY();
        // The scroller reports absolute positions, so only the change since the last frame is
        // posted onto the matrix, leaving other changes to it intact.
        int transX = newX - lastX;
        int transY = newY - lastY;
        lastX = newX;
        lastY = newY;
        Matrix last = new Matrix(view.drawMatrix);
        view.drawMatrix.postTranslate(transX, transY);
        view.clampMatrix();
        view.gestureHelper.onMatrixChanged(last, view.drawMatrix);
        view.setImageMatrix(view.drawMatrix);
        view.postOnAnimation(this);
      }
    }
  }
  
}
