/*
 * Exposes a native JPEG writer, loading the JPGReader native library when the class is first
 * initialized.
 */
package com.elrelia.component.encoder;

import android.graphics.Bitmap;

public abstract class JPGEncoder {
    static {
        System.loadLibrary("JPGReader");
    }

    public static native int writeJpg(Bitmap inBitmap, String path, int presetQuality);
}
