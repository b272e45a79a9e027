/*
 * Handles raw touch events for an ExtendedImageView. If the view has its own touchListener, every
 * event goes there and nothing else runs. Otherwise each event first goes to the scale and gesture
 * detectors. It then passes through up to two stages. The first, used only when a
 * swipeNavigationListener exists, tracks horizontal swipes between pages. The second, used only in
 * NONE, DRAG or FLING state, handles colour picking, panning and hold detection. Both stages share
 * the view's dragging, tracking, downX/downY, velocityTracker and holdState fields. Finally
 * drawMatrix is applied and the move listener is notified. Every event is consumed.
 */
package com.elrelia.component.view;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.DevelopHolder;

import app.ui.GestureHandler;
import app.ui.OnSwipeNavigationListener;
import app.ui.OnTouchImageViewListener;

public final class ImageTouchListener implements View.OnTouchListener {
    /**
     * Position of the previous event; the pan and threshold logic uses it for per-event deltas. It
     * is reset on each down and after each handled move.
     */
    public final PointF lastPoint;
    /**
     * Time of the last down in milliseconds from System.currentTimeMillis; the hold check compares
     * it against 300 ms.
     */
    public long downTime;

    public final ExtendedImageView imageView;

    public ImageTouchListener(ExtendedImageView imageView) {
        this.imageView = imageView;
        this.lastPoint = new PointF();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ExtendedImageView imageView = this.imageView;
        if (imageView.touchListener != null) {
            return imageView.touchListener.onTouch(view, event);
        } else {
            // The detectors see every event before the stages below, so onScaleBegin may already
            // have switched the state to ZOOM, which then shuts out the pan stage.
            imageView.scaleDetector.onTouchEvent(event);
            imageView.gestureDetector.onTouchEvent(event);
            PointF currentPoint = new PointF(event.getX(), event.getY());

            OnSwipeNavigationListener dragHandler = imageView.swipeNavigationListener;

            // Horizontal swipe between images
            if (dragHandler != null) {
                // The masked action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3
                // cancel, 4 outside, 5 pointer down.
                switch (event.getActionMasked()) {
                    case 0:
                        imageView.dragging = false;
                        // Swipe tracking starts only if the view is enabled. An existing
                        // VelocityTracker is cleared and reused rather than obtained again.
                        imageView.tracking = imageView.isEnabled();
                        imageView.downX = event.getX();
                        imageView.downY = event.getY();
                        if (imageView.tracking) {
                            if (imageView.velocityTracker == null) {
                                imageView.velocityTracker = VelocityTracker.obtain();
                            } else {
                                imageView.velocityTracker.clear();
                            }

                            imageView.velocityTracker.addMovement(event);
                        }
                        break;
                    case 1:
                    case 3:
                        // After a drag, the velocity in pixels per second and the total horizontal
                        // distance from the down point go to fling. Returning true here skips the
                        // pan stage and setImageMatrix for this event, but the state has already
                        // been reset to NONE.
                        if (imageView.dragging) {
                            float velocityX = 0.0F;
                            if (imageView.velocityTracker != null) {
                                imageView.velocityTracker.computeCurrentVelocity(1000);
                                velocityX = imageView.velocityTracker.getXVelocity();
                            }

                            float deltaX = event.getX() - imageView.downX;
                            imageView.dragging = false;
                            imageView.tracking = false;
                            if (imageView.velocityTracker != null) {
                                imageView.velocityTracker.recycle();
                                imageView.velocityTracker = null;
                            }

                            ExtendedImageView.applyState(imageView, ExtendedImageView.State.NONE);
                            OnSwipeNavigationListener bundle = (OnSwipeNavigationListener) dragHandler;
                            bundle.fling(deltaX, velocityX);

                            return true;
                        } else {
                            if (imageView.velocityTracker != null) {
                                imageView.velocityTracker.recycle();
                                imageView.velocityTracker = null;
                            }

                            imageView.tracking = false;
                            break;
                        }
                    case 2:
                        // Only single-pointer moves count toward a swipe. Losing tracking,
                        // disabling the view or adding a finger goes to the else branch, which
                        // aborts any drag in progress.
                        if (imageView.tracking && imageView.isEnabled() && event.getPointerCount() <= 1) {
                            if (imageView.velocityTracker != null) {
                                imageView.velocityTracker.addMovement(event);
                            }

                            float deltaX = event.getX() - imageView.downX;

                            float deltaY = event.getY() - imageView.downY;
                            if (!imageView.dragging) {
                                int touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();

                                float x = Math.abs(deltaX);
                                // A drag starts once horizontal travel exceeds the touch slop and
                                // is larger than the vertical travel. For example, with a slop of
                                // 16, deltaX 20 and deltaY 10 starts a drag. With deltaX 10 and
                                // deltaY 20, the vertical move passes the slop and tracking stops
                                // for the rest of the gesture.
                                if (x > (float) touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                                    imageView.dragging = true;
                                    if (imageView.getParent() != null) {
                                        ViewParent parent = imageView.getParent();
                                        // Stops parent views from intercepting the rest of the
                                        // gesture once the swipe has claimed it.
                                        parent.requestDisallowInterceptTouchEvent(true);
                                    }

                                    OnSwipeNavigationListener bundle = (OnSwipeNavigationListener) imageView.swipeNavigationListener;

                                    DevelopHolder holder = (DevelopHolder) bundle.holder;

                                    Develop develop = (Develop) holder.develop;

                                    if (!develop.locked) {
                                        View currentView = develop.currentView;

                                        if (currentView != null) {
                                            // Cancels any animation still running on the current
                                            // page so the finger controls its translation
                                            // directly.
                                            currentView.animate().cancel();
                                        }
                                    }
                                } else if (Math.abs(deltaY) > (float) touchSlop) {
                                    imageView.tracking = false;
                                    break;
                                }
                            }

                            if (imageView.dragging) {
                                OnSwipeNavigationListener bundle = (OnSwipeNavigationListener) imageView.swipeNavigationListener;

                                DevelopHolder holder = (DevelopHolder) bundle.holder;

                                Develop develop = (Develop) holder.develop;

                                if (!develop.locked && develop.currentView != null) {
                                    boolean canMove;
                                    // A negative deltaX (finger moving left) heads toward the next
                                    // item, allowed only if the current one is not the last. A
                                    // positive deltaX heads toward the previous item, allowed only
                                    // if current is above 0.
                                    if (deltaX < 0.0F) {
                                        canMove = develop.selection.current < develop.selection.getCount() - 1;
                                    } else {
                                        canMove = develop.selection.current > 0;
                                    }

                                    // Resist the swipe when there is no neighbouring image
                                    develop.currentView.setTranslationX(!canMove ? deltaX * 0.3F : deltaX);
                                }

                                // While swiping, the event is consumed here, so no panning happens
                                // at the same time.
                                return true;
                            }
                            break;
                        } else {
                            // Aborts an active swipe with a zero fling so the listener can settle
                            // the page, then releases the tracker.
                            if (imageView.dragging) {
                                if (imageView.dragging) {
                                    imageView.dragging = false;
                                    ((OnSwipeNavigationListener) imageView.swipeNavigationListener).fling(0.0F, 0.0F);
                                }

                                imageView.tracking = false;
                                if (imageView.velocityTracker != null) {
                                    imageView.velocityTracker.recycle();
                                    imageView.velocityTracker = null;
                                }
                            }
                            break;
                        }
                    case 4:
                    default:
                        break;
                    // A second finger going down ends the swipe in the same way: a zero fling,
                    // then the tracker is released.
                    case 5:
                        if (imageView.dragging) {
                            imageView.dragging = false;
                            ((OnSwipeNavigationListener) imageView.swipeNavigationListener).fling(0.0F, 0.0F);
                        }

                        imageView.tracking = false;
                        if (imageView.velocityTracker != null) {
                            imageView.velocityTracker.recycle();
                            imageView.velocityTracker = null;
                        }
                }
            }

            ExtendedImageView.State state = imageView.state;
            if (state == ExtendedImageView.State.NONE || state == ExtendedImageView.State.DRAG || state == ExtendedImageView.State.FLING) {
                // This switch uses the raw action rather than the masked one. So 6 (pointer up)
                // matches only when the lifted pointer has index 0; pointer events for other
                // indices carry index bits and match no case.
                int action = event.getAction();
                switch (action) {
                    case 0:
                        // Colour picking samples only when thresholdBitmap exists. The touch point
                        // is mapped back through the inverse image matrix into image coordinates.
                        if (imageView.pickActive) {
                            float[] point = new float[]{event.getX(), event.getY()};
                            if (imageView.thresholdBitmap != null) {
                                // Average the colour of the bitmap around the touched point
                                Matrix inverse = new Matrix();
                                imageView.getImageMatrix().invert(inverse);
                                inverse.mapPoints(point);
                                int imageX = (int) point[0];
                                int imageY = (int) point[1];
                                // The sample position is turned into a fraction of the content
                                // size and then scaled to the thresholdBitmap's own dimensions.
                                // The same relative spot is therefore read whatever the bitmap's
                                // resolution.
                                float relativeX = (float) imageX / (float) imageView.getViewContentWidth();
                                float relativeY = (float) imageY / (float) imageView.getViewContentHeight();
                                // The sampling window spans radius pixels on each side. For
                                // example, a 200-pixel-wide bitmap with thresholdSize 20 gives
                                // radius 10, a window 21 pixels wide.
                                int radiusX = imageView.thresholdBitmap.getWidth() / imageView.thresholdSize;
                                int radiusY = imageView.thresholdBitmap.getHeight() / imageView.thresholdSize;
                                int[] sums = new int[3];
                                int count = 0;

                                for (int offsetY = -radiusY; offsetY <= radiusY; ++offsetY) {
                                    for (int offsetX = -radiusX; offsetX <= radiusX; ++offsetX) {
                                        int finalX = (int) ((float) (imageView.thresholdBitmap.getWidth() - 1) * relativeX) + offsetX;
                                        int finalY = (int) ((float) (imageView.thresholdBitmap.getHeight() - 1) * relativeY) + offsetY;
                                        // Samples falling outside the bitmap are skipped, so near
                                        // an edge the window shrinks and count covers only the
                                        // pixels actually read.
                                        if (finalX >= 0 && finalY >= 0 && finalX < imageView.thresholdBitmap.getWidth() && finalY < imageView.thresholdBitmap.getHeight()) {
                                            int color = imageView.thresholdBitmap.getPixel(finalX, finalY);
                                            ++count;
                                            sums[0] += Color.red(color);
                                            sums[1] += Color.green(color);
                                            sums[2] += Color.blue(color);
                                        }
                                    }
                                }

                                int[] colors;
                                // Count is zero when the whole window lies off the bitmap. The
                                // listener then receives null colours and a colour value of 0.
                                if (count == 0) {
                                    colors = null;
                                } else {
                                    for (int i = 0; i < 3; ++i) {
                                        // Integer average per channel; for example, reds of 10 and
                                        // 11 give 21 / 2 = 10.
                                        sums[i] /= count;
                                    }

                                    colors = sums;
                                }

                                GestureHandler colorPickListener = imageView.onPickedListener;
                                if (colorPickListener != null) {
                                    if (count > 0) {
                                        // colors and sums are the same array, so the opaque colour
                                        // is built from the averaged channels.
                                        colorPickListener.applyPixels(colors, Color.argb(255, sums[0], sums[1], sums[2]), relativeX, relativeY);
                                    } else {
                                        colorPickListener.applyPixels(colors, 0, relativeX, relativeY);
                                    }
                                }
                            }
                        }

                        // Each down records its time and point and resets holdState. The
                        // long-press check is posted for 300 ms later, but only when a hold
                        // listener exists.
                        this.downTime = System.currentTimeMillis();
                        this.lastPoint.set(currentPoint);
                        imageView.holdState = ExtendedImageView.HoldState.NotStarted;
                        if (imageView.holdStateListener != null) {
                            ExtendedImageView.mainHandler.postDelayed(new LongPressRunnable(this), 300L);
                        }

                        FlingState flingState = imageView.fling;
                        // A down during a fling puts that fling's view back to NONE and stops its
                        // scroller, so the image stays where the finger lands.
                        if (flingState != null && flingState.scroller != null) {
                            ExtendedImageView.applyState(flingState.view, ExtendedImageView.State.NONE);
                            ((OverScroller) flingState.scroller.primary).forceFinished(true);
                        }

                        ExtendedImageView.applyState(imageView, ExtendedImageView.State.DRAG);
                        break;
                    case 1:
                    case 6:
                        // Lifting the finger ends panning. If a hold listener exists, it is told
                        // the hold is over and holdState becomes Finished.
                        imageView.isTouching = false;
                        ExtendedImageView.applyState(imageView, ExtendedImageView.State.NONE);
                        if (imageView.holdStateListener != null) {
                            imageView.holdStateListener.onHoldState(false);
                            imageView.holdState = ExtendedImageView.HoldState.Finished;
                        }
                        break;
                    case 2:
                        if (imageView.pickActive) {
                            // In pick mode, vertical movement adjusts the threshold by the
                            // fraction of view height moved. For example, 50 px down on a 1000 px
                            // view passes 0.05. Updating lastPoint makes each call report only the
                            // increment.
                            imageView.onPickedListener.setThreshold((currentPoint.y - this.lastPoint.y) / (float) imageView.getHeight());
                            this.lastPoint.set(currentPoint.x, currentPoint.y);
                        } else if (imageView.state == ExtendedImageView.State.DRAG) {
                            float deltaX = currentPoint.x - this.lastPoint.x;
                            float deltaY = currentPoint.y - this.lastPoint.y;
                            float moveX = deltaX;
                            float moveY = deltaY;
                            float edge = imageView.viewWidth;
                            float scaled = ExtendedImageView.imageWidth(imageView);
                            // Panning on an axis is allowed only if the scaled image is larger
                            // than the view on that axis. For example, an 800 px wide image in a
                            // 1080 px view ignores horizontal movement.
                            if (scaled <= edge) {
                                moveX = 0.0F;
                            }

                            edge = imageView.viewHeight;
                            scaled = ExtendedImageView.imageHeight(imageView);
                            if (scaled <= edge) {
                                moveY = 0.0F;
                            }

                            if (imageView.holdStateListener != null) {
                                // A press that barely moves for more than 300 ms counts as a hold
                                double distance = Math.sqrt((double) (deltaY * deltaY + deltaX * deltaX));
                                boolean still = distance < 5.0;

                                // A still move turns NotStarted into OnHold, and a later move of 5
                                // px or more turns OnHold into Canceled. Canceled and Finished are
                                // not changed here.
                                if (imageView.holdState == ExtendedImageView.HoldState.NotStarted && still) {
                                    imageView.holdState = ExtendedImageView.HoldState.OnHold;
                                }

                                if (imageView.holdState == ExtendedImageView.HoldState.OnHold && !still) {
                                    imageView.holdState = ExtendedImageView.HoldState.Canceled;
                                }

                                boolean held = System.currentTimeMillis() - this.downTime > 300L;

                                Log.d("state", distance + " " + held + " " + imageView.holdState);
                                // The listener is told a hold is active only while holdState is
                                // OnHold and more than 300 ms have passed since the down.
                                imageView.holdStateListener.onHoldState(imageView.holdState == ExtendedImageView.HoldState.OnHold && held);
                            }

                            // A copy of the matrix is taken before translating, so gestureHelper
                            // receives both the old and the new matrix.
                            Matrix matrix = new Matrix(imageView.drawMatrix);
                            imageView.drawMatrix.postTranslate(moveX, moveY);
                            imageView.clampMatrix();
                            imageView.gestureHelper.onMatrixChanged(matrix, imageView.drawMatrix);
                            this.lastPoint.set(currentPoint.x, currentPoint.y);
                        }
                }
            }

            // The matrix is applied for every event that reaches this point, so the view shows
            // whatever drawMatrix holds after both stages.
            imageView.setImageMatrix(imageView.drawMatrix);
            OnTouchImageViewListener changeListener = imageView.touchImageViewListener;
            if (changeListener != null) {
                changeListener.onMove();
                return true;
            } else {
                return true;
            }
        }
    }
}
