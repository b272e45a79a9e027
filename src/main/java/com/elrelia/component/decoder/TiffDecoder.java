/*
 * Declares JNI entry points of a native TIFF decoder. The getters take no handle, so they act on
 * the file last opened with nativeTiffOpen.
 */
package com.elrelia.component.decoder;

public abstract class TiffDecoder
{
    public static native void nativeTiffClose();
    
    public static native int[] nativeTiffGetBytes();
    
    public static native int nativeTiffGetHeight();
    
    public static native int nativeTiffGetWidth();
    
    public static native int nativeTiffOpen(final String path);
    
    static {
        System.loadLibrary("tiff");
        System.loadLibrary("tiffdecoder");
    }
}
