/*
 * Draws one filled rounded rectangle centred in the view, with the given paint. The rectangle is
 * radius pixels wide and height pixels tall, and both corner radii equal radius.
 */
package com.elrelia.component.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class RoundRectView extends View {

	public final int variant;
	public final int radius;
	public final int height;
	public final Paint paint;

	public RoundRectView(TutorialActivity activity, int radius, int height, Paint paint, int variant) {
		super(activity);
		this.variant = variant;
		this.radius = radius;
		this.height = height;
		this.paint = paint;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Both branches centre a box that is radius wide and height tall. For example, in a 200 by
		// 100 view with radius 40 and height 60 the box runs from 80 to 120 across and from 20 to
		// 80 down, with corner radius 40.
		if (variant != 0) {
			float left = getWidth();
			float top = radius;
			float rectLeft = left / 2.0F - top / 2.0F;
			left = getHeight();
			float rectHeight = height;
			canvas.drawRoundRect(
					new RectF(rectLeft, left / 2.0F - rectHeight / 2.0F, top + rectLeft, rectHeight + left / 2.0F),
					top,
					top,
					this.paint);
		} else {
			float left = getWidth();
			float top = radius;
			float rectLeft = left / 2.0F - top / 2.0F;
			left = getHeight();
			float rectHeight = height;
			canvas.drawRoundRect(new RectF(rectLeft, left / 2.0F - rectHeight / 2.0F, top + rectLeft, rectHeight + left / 2.0F), top, top, this.paint);
		}
	}

}
