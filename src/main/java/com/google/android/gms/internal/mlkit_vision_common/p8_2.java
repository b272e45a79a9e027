/*
 * One static step: makes sure the result is writable, hands the three bitmaps and options to
 * NativeRenderer.combineBitmaps, and reports failure as null.
 */
package com.google.android.gms.internal.mlkit_vision_common;

import android.graphics.Bitmap;

import com.elrelia.renderer.NativeRenderer;

/**
 * Stacking combine step: folds one more image into the running result.
 */
public final class p8_2 {
    private p8_2() {
    }

    /**
     * Combines overlay (the image at index) into result by the stacking mode, with base the first
     * image. The native renderer writes into result, so an immutable result is first replaced by a
     * mutable copy, which is returned; null when the native combine fails.
     */
    public static Bitmap a(Bitmap base, Bitmap result, Bitmap overlay, int index, int mode, boolean highPrecision) {
        // After a copy, the caller's original bitmap stays unchanged, so callers must keep the
        // returned bitmap rather than their old reference.
        if (!result.isMutable()) {
            result = result.copy(result.getConfig(), true);
        }
        if (!NativeRenderer.combineBitmaps(base, result, overlay, mode, 0.0f, index, highPrecision)) {
            return null;
        }
        return result;
    }
}
