/*
 * Holds either an Android Bitmap or a long pointer to 16-bit pixels with a stored width and
 * height, plus an alpha-mask flag. Size and config queries read the bitmap when there is one and
 * fall back to the stored fields otherwise. Scaling and copying act only on the bitmap.
 * createScaled keeps the pointer and the mask flag, while copy drops both.
 */
package com.elrelia.component.xmp.renderer;

import android.graphics.Bitmap;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.BitmapOperations;

/**
 * Wraps either an Android bitmap or a pointer to 16 bit pixel data.
 */
public class ComplexBitmap {
    private int width;
    private int height;
    /**
     * A value of 0 means no 16-bit data, as isValid shows.
     */
    private long pixel16;
    
    private boolean isAlphaMask = false;

    /**
     * The width and height are read only while no bitmap is set.
     */
    public ComplexBitmap(long pixelLong, int w, int h) {
        this.width = w;
        this.height = h;
        this.pixel16 = pixelLong;
        Debug.log("complexBitmap", "16 bit " + pixelLong);
    }
    
    /**
     * The 16 bit pointer and the alpha mask flag are carried over from old.
     */
    public ComplexBitmap(Bitmap b, ComplexBitmap old) {
        this.bitmap = b;
        if(old != null) {
            this.pixel16 = old.pixel16;
            this.isAlphaMask = old.isAlphaMask;
        }
    }
    
    public ComplexBitmap(Bitmap b) {
        this.bitmap = b;
    }

    private Bitmap bitmap;

    /**
     * Releases only the bitmap and leaves pixel16 as it is.
     */
    public void recycle() {
        if(bitmap != null) {
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public boolean isBitmap() {
        return bitmap != null;
    }

    public int getWidth() {
        if(bitmap != null) {
            return bitmap.getWidth();
        }
        return this.width;
    }

    public int getHeight() {
        if(bitmap != null) {
            return bitmap.getHeight();
        }
        return this.height;
    }

    public boolean isValid() {
        if(bitmap == null) {
            // a 16 bit pointer is valid when it is not 0
            return pixel16 != 0;
        }
        return !bitmap.isRecycled();
    }

    public void scaleByFactor(float factor) {
        bitmap = BitmapOperations.scaleByFactor(bitmap, factor);
    }

    /**
     * Returns null when only a pointer is held, and copyDecode becomes the copy's mutable flag.
     */
    public ComplexBitmap copy(boolean copyDecode) {
        if(bitmap != null) {
            Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), copyDecode);
            return new ComplexBitmap(newBitmap); 

        }
        return null;
    }

    /**
     * Uses integer division of the current size, so a 1000×750 bitmap with divisors 2 and 2
     * becomes 500×375.
     */
    public ComplexBitmap createScaled(int widthDivisor, int heightDivisor, int filter) {
        Bitmap newBitmap = BitmapOperations.scaleBitmap(bitmap, getWidth() / widthDivisor,
                getHeight() / heightDivisor, filter);
        return new ComplexBitmap(newBitmap, this);
    }

    public Bitmap.Config getConfig() {
        if(bitmap != null) {
            return bitmap.getConfig();
        }
        // Without a bitmap the config is reported as ARGB_8888.
        return Bitmap.Config.ARGB_8888;
    }

    public Bitmap toBitmap() {
        if(bitmap != null) {
            return bitmap;
        }

        return null;
    }

    public boolean isAlphaMask() {
        return isAlphaMask;
    }

    public void setIsAlphaMask(boolean isMask) {
        this.isAlphaMask = isMask;
    }
    
    public long get16BitPointer() {
        return pixel16;
    }
}
