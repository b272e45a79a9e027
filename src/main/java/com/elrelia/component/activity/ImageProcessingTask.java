/*
 * Applies a white-balance pass to a copy of an image's edit settings, then blends the copy's
 * filter values back into the original with weight index/10.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;
import app.render.WhiteBalanceTask;
import com.elrelia.component.decoder.v2.BitmapData;

public final class ImageProcessingTask extends com.google.android.gms.internal.mlkit_vision_common.c6_2 {
	public final DevelopHolder owner;

	public final int index;

	public final boolean useCache;

	public ImageProcessingTask(final DevelopHolder owner, final int index, final boolean useCache) {
		this.owner = owner;
		this.index = index;
		this.useCache = useCache;
	}

	@Override
	public void a(final XmpSidecar xmpSidecar) {
		final Develop develop = owner.develop;
		final boolean useCache = this.useCache;
		final float[] originalFilterState = Develop.getFilterValues(xmpSidecar);
		float[] currentFilterState = originalFilterState.clone();
		try {
			final XmpSidecar filterCopy = xmpSidecar.copy();
			final BitmapData bitmapData = develop.decodeBitmap(xmpSidecar.sourceFile, null, true, true);
			new WhiteBalanceTask(develop.activity, bitmapData, filterCopy, useCache);
			currentFilterState = Develop.getFilterValues(filterCopy);
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		Develop.blendFilterValues(xmpSidecar, originalFilterState, currentFilterState, ((float) this.index) / 10);
	}
}
