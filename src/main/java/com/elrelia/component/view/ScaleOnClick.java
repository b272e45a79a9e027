/*
 * Enlarges this view from its top-left corner with an overshooting animation when clicked, and
 * shrinks it back when its parent sees a touch inside the enlarged area. A three-state mode blocks
 * new animations while one runs, and each animation's end listener sets the next resting state.
 * enableScaling installs both listeners and must run once the view has a parent.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.elrelia.component.Debug;

public class ScaleOnClick extends View {
  private static final int ANIMATION_TIME = 750;

  private static final int SCALE_NONE = 0;
  
  private static final int SCALE_PERFORMING = 1;
  
  private static final int SCALE_SCALED = 2;
  
  /**
   * Zoom factor shared by both animations and the hit test; it stays 2 until calculateScaleTarget
   * replaces it.
   */
  private float SCALE_TARGET = 2f;
  
  int scaleMode = SCALE_NONE;

  int defaultWidth = -1, defaultHeight = -1;
  
  public ScaleOnClick(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Divides ints before storing the result as a float: a 1000x800 parent and a 300x300 view give 3
   * and 2, so the target is 2. Results under 1.5 are raised to 1.5, and a zero-sized view throws
   * ArithmeticException.
   */
  private void calculateScaleTarget() {
    View view = (View)getParent();
    float scaleX = view.getWidth() / getWidth();
    float scaleY = view.getHeight() / getHeight();
    SCALE_TARGET = (scaleX < scaleY) ? scaleX : scaleY;
    if (SCALE_TARGET < 1.5)
      SCALE_TARGET = 1.5f;
  }
  
  private boolean isTouchEvent(MotionEvent event) {
    if (scaleMode != SCALE_SCALED) {
      return false;
    }

    Debug.log("pos", event.getX() + " " + event.getY());
    Debug.log("top bottom", getTop() + " " + getBottom());
    Debug.log("leftRight", getLeft() + " " + getRight());
    
    // Coordinates come from the parent's touch listener; e.g. with left 10, right 110 and target
    // 2, x must lie strictly between 10 and 220.
    return event.getX() > getLeft() && event.getX() < getRight() * SCALE_TARGET &&
        event.getY() > getTop() && event.getY() < getBottom() * SCALE_TARGET;
  }
  
  private void scaleView() {
    // Taps during the 750 ms animation are ignored; the mode leaves PERFORMING only in
    // onAnimationEnd.
    if (scaleMode == SCALE_PERFORMING)
      return;
    
    if (defaultWidth == -1) {
      defaultWidth = getWidth();
      defaultHeight = getHeight();
    }
    
    Debug.log("scale", "scaleView perform scale...");
    
    ScaleAnimation scale;
    final int finalMode;
    
    if (scaleMode == SCALE_NONE) {
      // Pivot 0,0 is an absolute pixel offset, so the view grows from its top-left corner.
      scale = new ScaleAnimation((float)1, (float)SCALE_TARGET, (float)1, (float)SCALE_TARGET, 0, 0);
      scale.setInterpolator(new OvershootInterpolator(2));
      finalMode = SCALE_SCALED;
    } else {
      scale = new ScaleAnimation((float)SCALE_TARGET, (float)1, (float)SCALE_TARGET, (float)1, 0, 0);
      scale.setInterpolator(new OvershootInterpolator(1));
      finalMode = SCALE_NONE;
    }
    scaleMode = SCALE_PERFORMING;
    scale.setDuration(ANIMATION_TIME);
    // Fill after keeps the last frame drawn once the animation ends; the animation changes drawing
    // only, not the view's bounds, which is why the enlarged area is hit-tested on the parent.
    scale.setFillEnabled(true);
    scale.setFillAfter(true);
    scale.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        scaleMode = finalMode;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    startAnimation(scale);
  }

  /**
   * Casts getParent() to View and gives it a touch listener, so the view must already be attached
   * to a parent View.
   */
  public void enableScaling() {
    ((View)getParent()).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (isTouchEvent(event)) {
          scaleView();
          return true;
        }
        return false;
      }
    });
    
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scaleView();
      }
    });
  }
}
