/*
 * Background job that decodes a page at full size after a zoom change and hands the result to the
 * UI thread. It reaches the quick-view objects through the request's owner chain and detaches the
 * image view's matrix-change listener first. It then decodes against a target size built from the
 * preview bitmap's EXIF, rotates the result for the page file, and posts it wrapped in a
 * TaskRunnable of kind 14.
 */
package com.elrelia.component.activity;

import android.util.Log;

import app.gallery.ViewHelper;
import com.elrelia.component.Threading.ThreadRunnable;
import app.dispatch.TaskRunnable;

import com.elrelia.component.decoder.v2.BitmapData;

import decoder.ImageDecoder;

public final class DecodeFullSizeTask extends ThreadRunnable {
    public final ZoomChangeListener request;

    public DecodeFullSizeTask(final ZoomChangeListener request) {
        super();
        this.request = request;
    }

    @Override
    public final void run() {
        final QuickViewDecodeTask owner = this.request.owner;
        owner.owner.imageView.setOnMatrixChangeListener(null);
        try {
            final BitmapData decode = ImageDecoder.decode(owner.page, ImageDecoder.createTargetSizeInfo(owner.owner.quickView.activity, owner.fullBitmap.getExif(), 0));
            // A null or invalid decode result is dropped, and nothing is posted to the UI thread.
            if (decode != null && decode.isValid()) {
                decode.rotateBitmap(owner.page);
                final StringBuilder sb = new StringBuilder("decoding full size done ");
                sb.append(decode.getWidth());
                sb.append("x");
                sb.append(decode.getHeight());
                Log.d("quickview", sb.toString());
                owner.owner.quickView.runOnUiThread(new TaskRunnable(this, 14, decode));
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // An out-of-memory error during decode or rotation is reported through ViewHelper
            // instead of escaping the thread, and the matrix listener stays detached.
            ViewHelper.postOutOfMemoryError(owner.owner.quickView.activity, outOfMemoryError);
        }
    }
}
