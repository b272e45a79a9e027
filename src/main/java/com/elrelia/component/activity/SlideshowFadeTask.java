/*
 * Timer task for the slideshow's fade effect. Each run scales the preview's image matrix up
 * slightly and posts it to the slideshow handler as message 1. It does nothing without a preview
 * bitmap, when slideshowFX is random, or when the transition is not fade.
 */
package com.elrelia.component.activity;

import android.graphics.Matrix;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.tssystems.photomate3.R;

import java.util.TimerTask;

public final class SlideshowFadeTask extends TimerTask {

	public final diashow slideshow;

	public SlideshowFadeTask(diashow slideshow) {
		super();
		this.slideshow = slideshow;
	}

	@Override
	public final void run() {
		diashow slideshow = this.slideshow;
		if (slideshow.currentPreviewBitmapData == null
				|| PreferenceManager.getDefaultSharedPreferences(slideshow).getString("slideshowFX", "smooth").equals("random")
				|| !slideshow.getTransitionEffect().equals("fade")) {
			return;
		}

		ImageView imageView = (ImageView) slideshow.findViewById(R.id.preview);
		// The pivot is half of each offset. An offset is two thirds of the view size, or the
		// bitmap size when animationIndex divides by 2 (x) or 3 (y). For example, index 6 pivots
		// on the bitmap centre, and index 1 on a third of the view.
		int halfWidth = (int) (imageView.getWidth() / 1.5);
		int halfHeight = (int) (imageView.getHeight() / 1.5);
		int offsetX = halfWidth;
		int offsetY = halfHeight;
		if (slideshow.animationIndex % 2 == 0) {
			offsetX = slideshow.currentPreviewBitmapData.getWidth();
		}
		if (slideshow.animationIndex % 3 == 0) {
			offsetY = slideshow.currentPreviewBitmapData.getHeight();
		}

		Matrix matrix = imageView.getImageMatrix();
		// offsetX / 2 is integer division, and each run multiplies the scale by 1.0013.
		matrix.postScale(1.0013f, 1.0013f, offsetX / 2, offsetY / 2);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = matrix;
		slideshow.handler.sendMessage(msg);
	}
}
