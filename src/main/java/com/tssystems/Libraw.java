/*
 * Declares the native entry points of the LibRaw decoder: open a file, read its size, colour
 * count, white balance multipliers and colour matrices, set processing options, render the pixels
 * as 8 bit ARGB or 16 bit RGB, and free the native image. Every call reads or changes the one
 * decoder state left by the last open, so a caller runs open, its reads, its option setters and a
 * pixel call in one stretch under the lock, then calls cleanup before releasing it.
 */
package com.tssystems;

/**
 * JNI bridge to LibRaw. Like TiffDecoder, the calls act on one native decoder state (the file
 * last opened), so callers hold RawIo.lock from open until they have read what they need.
 */
public abstract class Libraw {
    /** Opens and unpacks the file; 0 on success. */
    public static native int open(String path);

    public static native int getWidth();

    public static native int getHeight();

    public static native int getColors();

    public static native float[] getDaylightMultiplier();

    public static native float[] getWhitebalanceMultiplier();

    /** 12 values, 3 rows of 4. */
    public static native float[] getCamMatrix();

    /** 12 values, 3 rows of 4. */
    public static native float[] getRgbCam();

    /** 12 values, 4 rows of 3. */
    public static native float[] getCamRgb();

    /** The embedded JPEG preview of the file, or null. */
    public static native byte[] getJpgBitmap(String path);

    /**
     * The setters change options held in the shared native state, so any setter a render depends
     * on must run after open and before getPixels8 or getPixels16, inside the same locked stretch.
     */
    public static native void setHalfSize(boolean halfSize);

    public static native void setUseCameraMatrix(int mode);

    public static native void setQuality(int quality);

    public static native void setHighlightMode(int mode);

    public static native void setOutputBps(int bps);

    public static native void setAutoBrightness(boolean autoBrightness);

    public static native void setOutputColorSpace(int colorSpace);

    public static native void setGamma(double power, double slope);

    public static native void setAutoWhitebalance(boolean auto);

    public static native void setUserMul(float r, float g1, float b, float g2);

    /** Processes the open file into 8 bit ARGB pixels. */
    public static native int[] getPixels8();

    /** Processes the open file into 16 bit RGB pixels; a native pointer, 0 on failure. */
    public static native long getPixels16();

    public static native int getBitmapWidth();

    public static native int getBitmapHeight();

    /** Frees the native image of the open file. */
    public static native void cleanup();

    /** The cameras LibRaw supports, one per line. */
    public static native String getCameraList();

    static {
        // Runs once, when the class is first used, and loads the native library named "Libraw". If
        // that library is missing, class initialization fails with UnsatisfiedLinkError, and every
        // native method here stays unusable.
        System.loadLibrary("Libraw");
    }
}
