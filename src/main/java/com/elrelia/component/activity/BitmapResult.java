/*
 * Carries one gallery thumbnail request and, once its bitmap is decoded, forwards it to the
 * gallery fragment's handler as a message, unless the thumbnail no longer expects it.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.LinearLayout;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.view.ExtendedImageView;
import decoder.DecodedBitmap;

public final class BitmapResult {
	public final int index;

	public final ExtendedFile source;

	public final ExtendedImageView thumbnail;

	public final LinearLayout container;

	public final double scale;

	public final GalleryFragment callback;

	public BitmapResult(final int index, final ExtendedFile source, final ExtendedImageView thumbnail, final LinearLayout container, final double scale, final GalleryFragment callback) {
		this.index = index;
		this.source = source;
		this.thumbnail = thumbnail;
		this.container = container;
		this.scale = scale;
		this.callback = callback;
	}

	/**
	 * Builds a what=3 message with the thumbnail index in arg1 and, in obj, the view, its
	 * container, the wrapped bitmap and the scale. It is sent only while
	 * thumbnail.hasImageId(scale) holds; otherwise it is dropped.
	 */
	public void deliverBitmap(final Bitmap bitmap) {
		// Throws NullPointerException here on a null bitmap, rather than later on the handler's
		// thread.
		bitmap.getClass();
		final Message message = new Message();
		message.what = 3;
		message.arg1 = index;
		message.obj = new Object[] { thumbnail, container, new DecodedBitmap(bitmap), scale };
		if (!thumbnail.hasImageId(scale)) {
			return;
		}

		callback.handlerHelper.sendMessage(message);
	}
}
