package com.elrelia.component.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A GestureDetector.OnGestureListener that handles panel width reset on double tap.
 * Double-tapping removes the stored layout preference and resets the panel to its
 * default proportions.
 */
public final class LayoutResetGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final Develop develop;
	public final FrameLayout frame;

	public LayoutResetGestureListener(final Develop develop_, final FrameLayout frame_) {
		super();

		develop = develop_;
		frame = frame_;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		// Dropping the saved key makes the next layout use the default proportions.
		develop.preferences.edit().remove(develop.getPanelWidthKey()).apply();

		// Reset the panel's LayoutParams to default proportions
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();

		// Width 0 with a weight lets LinearLayout size the panel by weight alone.
		params.width = 0;
		params.weight = 6;

		frame.setLayoutParams(params);

		// A customized layout is only undone fully by recreating the activity.
		if (develop.layoutCustomized) {
			develop.recreate();
		}

		return true;
	}
}
