/*
 * Loads slideshow images in two hops. A task built from a file decodes it on the running thread,
 * then posts a second task, built from the resulting bitmap, to the slideshow's UI thread. That
 * second task drops its result if the slideshow has finished or a newer request exists. It skips
 * past images that failed to decode and otherwise shows the bitmap. The request id, index,
 * direction and user flag pass unchanged from the first task to the second.
 */
package com.elrelia.component.activity;

import com.elrelia.component.decoder.v2.BitmapData;

import decoder.ImageDecoder;
import app.filebrowser.ExtendedFile;

public final class BitmapLoadTask implements Runnable {
    public final diashow diashow;
    public final boolean fromUser;
    public final int index;
    public final int mode;
    public final Object payload;
    public final int requestId;
    public final boolean forward;

    /**
     * Builds the UI-side step (mode 1) carrying a decoded bitmap, which may be null.
     */
    public BitmapLoadTask(diashow diashow, int i, BitmapData bitmapData, int i4, boolean z4, boolean z5) {
        this.mode = 1;
        this.diashow = diashow;
        this.requestId = i;
        this.payload = bitmapData;
        this.index = i4;
        this.forward = z4;
        this.fromUser = z5;
    }

    /**
     * Builds the decode step (mode 0) carrying the file to read.
     */
    public BitmapLoadTask(diashow diashow, ExtendedFile extendedFile, int i, int i4, boolean z4, boolean z5) {
        this.mode = 0;
        this.diashow = diashow;
        this.payload = extendedFile;
        this.requestId = i;
        this.index = i4;
        this.forward = z4;
        this.fromUser = z5;
    }

    @Override
    public final void run() {
        int i = this.mode;
        diashow diashow = this.diashow;
        Object obj = this.payload;
        switch (i) {
            case 0:
                ExtendedFile extendedFile = (ExtendedFile) obj;
                BitmapData bitmapData = null;
                try {
                    bitmapData = ImageDecoder.decode(extendedFile, ImageDecoder.createInfo(diashow.activity, 1));
                } catch (OutOfMemoryError unused) {
                }
                // Running out of memory leaves bitmapData null, which the UI step treats as a
                // failed image.
                diashow.runOnUiThread(new BitmapLoadTask(diashow, this.requestId, bitmapData, this.index, this.forward, this.fromUser));
                return;
            default:
                int i4 = this.requestId;
                BitmapData bitmapData2 = (BitmapData) obj;
                int i5 = this.index;
                boolean z4 = this.forward;
                boolean z5 = this.fromUser;
                // A request id different from requestCounter means a later navigation replaced
                // this load, so the result is discarded.
                if (diashow.finished || i4 != diashow.requestCounter) {
                    return;
                }
                if (bitmapData2 == null || !bitmapData2.isValid()) {
                    // Each failed image raises transitionCount. Once it reaches the navigator's
                    // size, for example 5 failures in a 5-image show, the slideshow finishes
                    // instead of skipping again.
                    diashow.transitionCount++;
                    if (diashow.transitionCount >= diashow.navigator.size) {
                        diashow.finishWithResult();
                        return;
                    } else {
                        // Skips one step in the direction of the failed load and keeps the user
                        // flag.
                        diashow.navigateBy(z4 ? 1 : -1, z5);
                        return;
                    }
                }
                diashow.showBitmap(bitmapData2, i5, z4, z5);
                return;
        }
    }
}
