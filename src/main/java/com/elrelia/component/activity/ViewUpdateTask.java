/*
 * A Runnable that applies a position and a count to one target, with mode choosing how the target
 * is cast and what is done. Mode 0 updates a Develop toolbar during a multi-image apply. Mode 1
 * installs a freshly loaded bitmap only if that image is still the current selection. Every other
 * mode passes both values to a ProgressDisplay.
 */
package com.elrelia.component.activity;

import android.view.View;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.HistogramViewV2;
import com.tssystems.photomate3.R;
import app.curves.ActivityHolder;
import ui.ProgressDisplay;

/** Passes a position and a count to one of several screens; {@code mode} selects which. */
public final class ViewUpdateTask implements Runnable {

	public final int mode;
	public final Object target;
	public final int position;
	public final int count;

	/**
	 * The arguments come in a different order from the fields: position, target, count, then mode.
	 */
	public ViewUpdateTask(int position, Object target, int count, int mode) {
		this.mode = mode;
		this.target = target;
		this.position = position;
		this.count = count;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0: {
			Develop develop = (Develop) target;
			// Drops the processed image's cached bitmap and thumbnail (its settings changed) and
			// puts its one-based position out of count in the toolbar, for example "3" and "10".
			develop.invalidateBitmap(position, true);
			develop.toolbar.setTitle(develop.getString(R.string.multiSelectApplying).replace("%1", "" + (position + 1)).replace("%2", "" + count));
			break;
		}
		case 1: {
			Develop gallery = ((BitmapReloadThread) ((com.google.android.gms.internal.ads.j2_2) ((ActivityHolder) target).content).d).develop;
			// A finished load is applied only if the user is still on the same image, so a late
			// result for an image they have left is dropped.
			if (gallery.selection.current == position) {
				gallery.imageView.setBitmapDataWithOptions(gallery.bitmapData, false, false, false);
				float[] points = gallery.pendingZoom;
				if (points != null) {
					// The array is read as points[2], points[0], points[1]; it is then cleared so
					// the pending zoom is applied only once.
					gallery.imageView.applyZoomAndScroll(points[2], points[0], points[1], gallery.imageView.getScaleType());
					gallery.pendingZoom = null;
				}
				gallery.findViewById(R.id.developLoadingImage).setVisibility(View.GONE);
				HistogramViewV2 histogram = (HistogramViewV2) gallery.findViewById(R.id.developHistogram);
				((HistogramViewV2) histogram).setSource(gallery.bitmapData, count);
				gallery.applyXmp(gallery.xmpSidecar, true);
				BitmapData bitmapData = gallery.bitmapData;
				if (bitmapData != null) {
					bitmapData.getBitmap();
				}
			}
			break;
		}
		// Any mode other than 0 and 1 treats the target as a ProgressDisplay.
		default: {
			ProgressDisplay display = (ProgressDisplay) target;
			display.setPosition(position);
			display.setCount(count);
			break;
		}
		}
	}

}
