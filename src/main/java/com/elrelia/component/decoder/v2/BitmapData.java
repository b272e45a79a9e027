/*
 * Holds one decoded image and its metadata for the decoder pipeline: an Android Bitmap or a native
 * 16-bit buffer addressed by pointer16, the full image size, a TYPE_ code for the producing
 * decoder, and the DecoderInfo used. The isRotated flag guards orientation: both rotation methods
 * do nothing once it is set, and several constructors and setFromLibrary set it up front. EXIF is
 * read lazily by readExifData and stored on DecoderInfo, which copyWithNewBitmap shares by
 * reference. Bitmap and Options are transient, so serialization keeps only sizes, flags, pointer
 * and info.
 */
package com.elrelia.component.decoder.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.emoji2.text.v_2;

import app.filebrowser.ExtendedFile;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.Dimensions;
import com.elrelia.dcraw.DCRawInfo;

import decoder.BitmapHolder;

import java.io.Serializable;
import java.text.NumberFormat;

public class BitmapData implements Dimensions, BitmapHolder, Serializable {
    public static final int TYPE_ANDROID = 2;
    public static final int TYPE_ANDROID_VIDEO = 10;
    public static final int TYPE_DCRAW_DECODED = 4;
    public static final int TYPE_DCRAW_PREVIEW = 3;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PSD = 7;
    public static final int TYPE_SVG = 12;
    public static final int TYPE_THUMBNAIL_DATA = 5;
    public static final int TYPE_TIFF_JAVA_16 = 11;
    public static final int TYPE_TIFF_JAVA_8 = 8;
    public static final int TYPE_TIFF_NATIVE = 9;
    public static final int TYPE_UNKNOWN = 1;
    /**
     * Transient, so after deserialization it is null and isValid then depends on pointer16 alone.
     */
    public transient Bitmap bitmap;
    private DecoderInfo info;
    /**
     * Once true, rotateBitmap and rotateByHeaderOrientation both return false without touching the
     * bitmap.
     */
    private boolean isRotated;
    private boolean fromLibrary;
    private boolean hasXMPEdits;
    private int headerOrientation;
    /**
     * Width and height record the full image size, which can differ from the bitmap's own size.
     * The Options constructor scales them up by inSampleSize, and rotation does not swap them.
     */
    private int height;
    public transient BitmapFactory.Options options;
    /**
     * Native address of 16-bit pixel data; a nonzero value makes isValid true even with no bitmap.
     */
    private long pointer16;
    private int samplingSize;
    /**
     * One of the TYPE_ constants; getBitDepth, isRawFile and isDecodedRaw all branch on it.
     */
    private int type;
    private DCRawInfo whitebalanceRaw;
    private int width;

    /**
     * Size-only record with no pixels, so isValid is false until a bitmap or pointer is set. Info
     * stays null here, so call setInfo before getExif, hasExif, readExifData or rotateBitmap,
     * which all dereference it.
     */
    public BitmapData(int width, int height, int type) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public BitmapData(Bitmap bitmap, int width, int height, DecoderInfo decoderInfo, int type) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.info = decoderInfo;
        this.type = type;
    }

    public BitmapData(Bitmap bitmap, BitmapFactory.Options options, DecoderInfo decoderInfo, int type) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.type = 0;
        this.bitmap = bitmap;
        this.options = options;
        if (options != null) {
            // Reports the full-resolution size, not the decoded one. With outWidth 1000 and
            // inSampleSize 4, width becomes 4000. Math.max turns an inSampleSize of 0 into 1.
            this.width = options.outWidth * Math.max(1, options.inSampleSize);
            this.height = options.outHeight * Math.max(1, options.inSampleSize);
        } else if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = this.bitmap.getHeight();
        }
        this.info = decoderInfo;
        this.type = type;
    }

    public BitmapData(Context context, Bitmap bitmap, int type) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.type = 0;
        this.info = new DecoderInfo(context);
        this.type = type;
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
        // Marked rotated, so both rotation methods leave this bitmap as given.
        this.isRotated = true;
    }

    /**
     * Carries only EXIF in a fresh DecoderInfo; the size stays 0 and no pixels are held.
     */
    public BitmapData(Context context, Exif exif) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.type = 0;
        DecoderInfo decoderInfo = new DecoderInfo(context);
        this.info = decoderInfo;
        decoderInfo.exif = exif;
    }

    /**
     * Takes its size from the raw info and fixes the type to TYPE_DCRAW_DECODED. No bitmap is set,
     * the raw info is not kept as whitebalanceRaw, and the image is marked rotated.
     */
    public BitmapData(DCRawInfo dcRawInfo, DecoderInfo decoderInfo) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.type = 0;
        this.width = dcRawInfo.getWidth();
        this.height = dcRawInfo.getHeight();
        this.info = decoderInfo;
        this.isRotated = true;
        this.type = 4;
    }

    public BitmapData(long pointer16, int width, int height, DecoderInfo decoderInfo, int type) {
        this.isRotated = false;
        this.headerOrientation = 0;
        this.samplingSize = 1;
        this.pointer16 = pointer16;
        this.width = width;
        this.height = height;
        this.info = decoderInfo;
        this.type = type;
    }

    public boolean isDecodedRaw() {
        return this.type == 4;
    }

    /**
     * Divides width*height by a million and formats it with the default locale's NumberFormat;
     * width*height is an int product, so it must stay below 2^31. Below one megapixel, digits is
     * forced to 1. For example, 640x480 gives 0.3072, shown as 0.3 whatever digits was, while
     * 4000x3000 with digits 0 gives 12.
     */
    public static String getMP(int width, int height, int digits) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        double megapixels = (width * height) / 1000000.0d;
        if (megapixels < 1.0d) {
            digits = 1;
        }
        numberFormat.setMaximumFractionDigits(digits);
        return numberFormat.format(megapixels);
    }

    /**
     * Makes a mutable pixel copy in the same config and wraps it through copyWithNewBitmap; the
     * bitmap must be non-null.
     */
    public BitmapData copy() {
        Bitmap bitmap2 = this.bitmap;
        return copyWithNewBitmap(bitmap2.copy(bitmap2.getConfig(), true));
    }

    /**
     * The result goes through the Options constructor, so its size is recomputed from options or
     * from the new bitmap rather than copied. DecoderInfo is the same object, shared by both.
     * headerOrientation, samplingSize, pointer16, hasXMPEdits and whitebalanceRaw return to their
     * defaults.
     */
    public BitmapData copyWithNewBitmap(Bitmap bitmap) {
        BitmapData bitmapData = new BitmapData(bitmap, this.options, this.info, this.type);
        bitmapData.isRotated = this.isRotated;
        bitmapData.fromLibrary = this.fromLibrary;
        return bitmapData;
    }

    public long get16BitPointer() {
        return this.pointer16;
    }

    /**
     * Only TYPE_TIFF_JAVA_16 gives 16, and only TYPE_ANDROID and TYPE_TIFF_JAVA_8 give 8; every
     * other type, native TIFF and raw included, gives -1.
     */
    public int getBitDepth() {
        int type = this.type;
        if (type == 11) {
            return 16;
        }
        if (type == 2 || type == 8) {
            return 8;
        }
        return -1;
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Counts the pixels actually held, so a subsampled bitmap yields fewer than width*height. With
     * no bitmap it falls back to the recorded full size.
     */
    public int getBitmapSize() {
        Bitmap bitmap = this.bitmap;
        int width;
        int height;
        if (bitmap == null) {
            width = getWidth();
            height = getHeight();
        } else {
            width = bitmap.getWidth();
            height = this.bitmap.getHeight();
        }
        return width * height;
    }

    /**
     * Passes this object to setSize on the stored EXIF, changing the shared instance. When none
     * was read, it does the same on a new empty Exif that is not stored, so each such call builds
     * another.
     */
    public Exif getExif() {
        Exif exif = this.info.exif;
        if (exif != null) {
            exif.setSize(this);
            return this.info.exif;
        }
        Exif exif2 = new Exif();
        exif2.setSize(this);
        return exif2;
    }

    public ExtendedFile getFile() {
        return this.info.file;
    }

    public int getHeaderOrientation() {
        return this.headerOrientation;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public String getMP(int digits) {
        return getMP(getWidth(), getHeight(), digits);
    }

    public int getSamplingSize() {
        return this.samplingSize;
    }

    public int getType() {
        return this.type;
    }

    public DCRawInfo getWhitebalanceRaw() {
        return this.whitebalanceRaw;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    public boolean hasExif() {
        return this.info.exif != null;
    }

    public boolean hasSize() {
        return this.width > 0 && this.height > 0;
    }

    @Override
    public boolean hasXMPEdits() {
        return this.hasXMPEdits;
    }

    public boolean isFromLibrary() {
        return this.fromLibrary;
    }

    @Override
    public boolean isIcon() {
        return false;
    }

    public boolean isRawFile() {
        int type = this.type;
        return type == 4 || type == 3;
    }

    @Override
    public boolean isValid() {
        return this.pointer16 != 0 || this.bitmap != null;
    }

    /**
     * True only for decoded raw images whose DecoderInfo asked for auto white balance or carries
     * an explicit whitebalance array.
     */
    public boolean isWhitebalanceApplied() {
        if (isDecodedRaw()) {
            DecoderInfo decoderInfo = this.info;
            return decoderInfo.useAutoWb || decoderInfo.whitebalance != null;
        }
        return false;
    }

    /**
     * Returns at once when EXIF is already present or no file is given. Under EXIF_ANY it first
     * asks a v_2 built from the context and the info's source. Every other readExif value,
     * EXIF_NONE included, goes straight to reading the file.
     */
    public void readExifData(ExtendedFile extendedFile) {
        DecoderInfo decoderInfo = this.info;
        if (decoderInfo.exif != null || extendedFile == null) {
            return;
        }
        if (decoderInfo.readExif == DecoderInfo.EXIF_ANY) {
            decoderInfo.exif = new v_2(decoderInfo.getContext(), this.info.source).p(extendedFile);
            // A file the library does not hold has its EXIF read from the file itself.
            if (decoderInfo.exif != null) {
                return;
            }
        }
        // Reached when the EXIF_ANY lookup returned null or readExif is any other value; the
        // result is stored on the shared DecoderInfo.
        decoderInfo.exif = ExifFactory.readFromFile(decoderInfo.getContext(), extendedFile, false);
    }

    /**
     * Repeated calls do nothing. The field still references the recycled bitmap afterward, so
     * isValid stays true.
     */
    public void recycle() {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap.recycle();
    }

    /**
     * Swaps the bitmap without touching width or height, unlike setBitmap with updateSize true.
     */
    public void resizeBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns false only when already rotated or no bitmap is held. Otherwise it ends marked
     * rotated and returns true, even when EXIF is missing or reports no rotation. A null argument
     * falls back to info.file for reading EXIF.
     */
    public boolean rotateBitmap(ExtendedFile extendedFile) {
        if (this.isRotated) {
            return false;
        }
        if (this.bitmap == null) {
            return false;
        }
        readExifData(extendedFile == null ? this.info.file : extendedFile);
        Exif exif = this.info.exif;
        Bitmap bitmap = this.bitmap;
        if (exif != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                if (exif.getRotation() != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(exif.getRotation());
                    try {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Each failed attempt multiplies the divisor by 1.5. The first try uses
                        // the original size, then 1/1.5, then 1/2.25, so 3000x2000 is retried at
                        // 2000x1333 and then 1333x888.
                        float factor = 1.0f;
                        // on out of memory, retry with a smaller copy until the rotation succeeds
                        while (true) {
                            try {
                                // Scaling starts only after the first failure. Its target is
                                // always computed from the original width and height, even after
                                // the bitmap was replaced by a smaller copy.
                                if (factor != 1.0f) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width / factor), (int) (height / factor), true);
                                }
                                try {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                    break;
                                } catch (OutOfMemoryError e) {
                                }
                            } catch (OutOfMemoryError e) {
                            }
                            Log.d("smaller rotation size", "factor " + factor);
                            factor = (float) (factor * 1.5);
                        }
                    } catch (OutOfMemoryError e) {
                    }
                }
            } else {
                // With EXIF present, a recycled bitmap is discarded. The field ends up null and
                // the image still counts as rotated.
                bitmap = null;
            }
        }
        // width and height are left as they were, so they keep the unscaled, pre-rotation size
        // even when a reduced copy was stored.
        this.bitmap = bitmap;
        this.isRotated = true;
        return true;
    }

    /**
     * Uses the orientation code set through setHeaderOrientation, converted to degrees by
     * BitmapOperations.getTiffRotation. A code of 0 leaves the flag clear and returns false. A
     * nonzero code marks the image rotated even when it maps to 0 degrees.
     */
    public boolean rotateByHeaderOrientation() {
        if (this.isRotated || this.bitmap == null) {
            return false;
        }
        if (this.headerOrientation != 0) {
            int degrees = BitmapOperations.getTiffRotation(this.headerOrientation);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap bitmap = this.bitmap;
                // Filtering is on here, an OutOfMemoryError reaches the caller, and width and
                // height are not swapped.
                this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            }
            this.isRotated = true;
            return true;
        }
        return this.isRotated;
    }

    /**
     * Returns a new object around a rescaled bitmap and leaves this one unchanged. Its size
     * follows copyWithNewBitmap, so with options set it still reports the full image size.
     */
    public BitmapData scale(int width, int height) {
        return copyWithNewBitmap(BitmapOperations.scaleBitmapCompletePixels(this.bitmap, width, height));
    }

    /**
     * Replaces the bitmap in place, and through setBitmap resets width and height to the scaled
     * bitmap's size.
     */
    public void scaleByFactor(float factor) {
        setBitmap(BitmapOperations.scaleByFactor(this.bitmap, factor), true);
    }

    public void set16BitPointer(long pointer16) {
        this.pointer16 = pointer16;
    }

    /**
     * A null bitmap clears the field but keeps the recorded size; updateSize false also keeps it.
     */
    public void setBitmap(Bitmap bitmap, boolean updateSize) {
        this.bitmap = bitmap;
        if (bitmap == null || !updateSize) {
            return;
        }
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public void setExif(Exif exif) {
        this.info.exif = exif;
    }

    /**
     * Also marks the image rotated, so both rotation methods skip it afterward unless
     * setIsRotated(false) is called.
     */
    public void setFromLibrary(boolean fromLibrary) {
        this.fromLibrary = fromLibrary;
        this.isRotated = true;
    }

    @Override
    public void setHasXMPEdits(boolean hasXMPEdits) {
        this.hasXMPEdits = hasXMPEdits;
    }

    public void setHeaderOrientation(int headerOrientation) {
        this.headerOrientation = headerOrientation;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInfo(DecoderInfo decoderInfo) {
        this.info = decoderInfo;
    }

    public void setIsRotated(boolean isRotated) {
        this.isRotated = isRotated;
    }

    /**
     * An immutable bitmap is swapped for a mutable copy in the same config; a null or already
     * mutable bitmap is left alone.
     */
    public void setMutable() {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null || bitmap.isMutable()) {
            return;
        }
        this.bitmap = this.bitmap.copy(bitmap.getConfig(), true);
    }

    public void setSamplingSize(int samplingSize) {
        this.samplingSize = samplingSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhitebalanceRaw(DCRawInfo whitebalanceRaw) {
        this.whitebalanceRaw = whitebalanceRaw;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
