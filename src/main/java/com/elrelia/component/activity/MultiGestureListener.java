/*
 * Routes gesture callbacks to one target, chosen by kind. Kind 0 maps a confirmed single tap onto
 * the Develop image. Kind 1 drives a diashow with taps and flings, kind 2 drives a bottom sheet
 * drag handle, and kind 3 resets a gallery preview pane's saved width on double tap. The target is
 * cast to the type its kind expects, so a mismatched pair throws ClassCastException on the first
 * gesture that kind handles. Any gesture a kind has no case for falls back to the
 * SimpleOnGestureListener default.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.gallery.GalleryPreviewPane;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.tssystems.photomate3.R;

/**
 * A GestureDetector.OnGestureListener that handles general purpose multiple views, based on a code
 * switch.
 */
public final class MultiGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final int kind;

	public final Object target;

	public MultiGestureListener(final Object target_, final int kind_) {
		super();

		kind = kind_;

		target = target_;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		switch (kind) {
			case 2:
				boolean returnCode = false;
				// The handle's sheet may be null; when it is, or its J3 flag is false, the double
				// tap goes to the default handler.
				final BottomSheetBehavior sheet = ((BottomSheetDragHandleView) target).e;

				if ((sheet != null) && sheet.J3) {
					sheet.I(BottomSheetBehavior.STATE_HIDDEN);

					returnCode = true;
				} else {
					returnCode = super.onDoubleTap(e);
				}

				return returnCode;

			case 3:
				final GalleryPreviewPane pane = (GalleryPreviewPane) target;
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pane.gallery);

				// The saved width preference is removed first, and then the pane's width is
				// reapplied.
				prefs.edit()
						.remove(pane.widthPreferenceKey())
						.apply();

				pane.applyPaneWidth();

				return true;

			default:
				return super.onDoubleTap(e);
		}
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		switch (kind) {
			// Claiming the down event lets the detector go on to report the later fling and tap
			// callbacks for this gesture.
			case 1:
				return true;

			case 2:
				// The drag handle claims the gesture only while it is clickable.
				return ((BottomSheetDragHandleView) target).isClickable();

			default:
				return super.onDown(e);
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
		final int local_kind = kind;
		final Object local_target = target;

		boolean returnCode = true;

		switch (local_kind) {
			case 1:
				final diashow show = ((diashow) local_target);

				// Either event can be null, and then no swipe is measured and the fling is not
				// consumed.
				if ((e1 == null) || (e2 == null)) {
					returnCode = false;
				} else {
					final float dx = e2.getX() - e1.getX();
					final float dy = e2.getY() - e1.getY();
					// A move shorter than this threshold on the larger axis is ignored and the
					// fling is reported as unconsumed.
					final int SWIPE_THRESHOLD = e9_2.a(show, 80.0F);

					// The larger axis decides the direction. For example, dx = -120 and dy = 30 is
					// horizontal, and once past the threshold a leftward swipe moves forward by 1.
					if (Math.abs(dx) > Math.abs(dy)) {
						if (Math.abs(dx) < SWIPE_THRESHOLD) {
							returnCode = false;
						} else {
							show.navigateBy(dx < 0 ? 1 : -1, true);
						}
					} else if (Math.abs(dy) < SWIPE_THRESHOLD) {
						returnCode = false;
					} else if (dy < 0) {
						// An upward swipe shows the controls and schedules them to hide again; a
						// downward swipe hides them at once.
						if (show.controlsView != null) {
							show.controlsView.setVisibility(View.VISIBLE);

							show.scheduleHideControls();
						}
					} else {
						// The pending hide is removed before the direct run, so it does not fire a
						// second time later.
						show.handler.removeCallbacks(show.hideControlsRunnable);

						show.hideControlsRunnable.run();
					}
				}

				break;

			default:
				returnCode = super.onFling(e1, e2, vx, vy);
		}

		return returnCode;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		boolean returnCode = true;

		switch (kind) {
			case 0:
				// Here the target is a DevelopHolder, and the Develop is taken from it.
				final Develop me = (Develop) ((DevelopHolder) target).develop;

				// Get the Bitmap from the ImageView
				final Bitmap bitmap = me.imageView.getBitmap();

				if (bitmap != null) {
					// Create an inverse matrix to translate the touch coordinates to the Bitmap coordinates
					final Matrix inverse = new Matrix();
					// If the image matrix cannot be inverted, the tap is dropped and tapX and tapY
					// keep their old values.
					if (me.imageView.getImageMatrix().invert(inverse)) {
						// Map the touch coordinates to the Bitmap coordinates
						final float[] touchPoint = new float[] {e.getX(), e.getY()};

						// mapPoints rewrites touchPoint in place into bitmap pixels. Each
						// coordinate is then divided by the bitmap size and clamped to 0..1, so x
						// = 1500 on a 1000-pixel-wide bitmap gives 1, and a negative x gives 0.
						inverse.mapPoints(touchPoint);

						// Normalize the coordinates to a 0-1 scale
						me.tapX = Math.max(0f, Math.min(1f, touchPoint[0] / (float) bitmap.getWidth()));
						me.tapY = Math.max(0f, Math.min(1f, touchPoint[1] / (float) bitmap.getHeight()));

						// The point-pick callback runs only after both coordinates are stored.
						if (me.isPointPickActive()) {
							me.onPointPicked();
						}
					}

				}

				// Kind 0 reports the tap as unconsumed even when it was used.
				returnCode = false;

				break;

			case 2:
				final BottomSheetDragHandleView handle = ((BottomSheetDragHandleView) target);

				// The value returned by the handle's b() becomes the result.
				returnCode = handle.b();

				break;

			default:
				returnCode = super.onSingleTapConfirmed(e);
		}

		return returnCode;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		switch (kind) {
			case 1:
				final diashow show = ((diashow) target);
				final View main = show.findViewById(R.id.global);

				if (main != null) {
					// The view is split into thirds. With a width of 900, x below 300 steps back
					// one and x above 600 steps forward one, while the middle toggles the
					// controls.
					final float third = main.getWidth() / 3f;

					if (e.getX() < third) {
						show.navigateBy(-1, true);
					} else if (e.getX() > (third * 2f)) {
						show.navigateBy(1, true);
					} else if ((show.controlsView != null) && (show.controlsView.getVisibility() == View.VISIBLE)) {
						show.handler.removeCallbacks(show.hideControlsRunnable);
						show.hideControlsRunnable.run();
					} else if (show.controlsView != null) {
						show.controlsView.setVisibility(View.VISIBLE);
						show.scheduleHideControls();
					}

					// Any tap is consumed once R.id.global is found; if that view is absent, the
					// method returns false.
					return true;
				}

				break;

			default:
				return super.onSingleTapUp(e);
		}

		return false;
	}

}
