/*
 * Bitmap helpers used by the decoders: they scale a bitmap to a size, a side limit or a pixel
 * budget, rotate and mirror it from an orientation value, crop borders, and make an immutable
 * bitmap mutable. Most methods return a new bitmap and leave the argument alone; convertToMutable
 * is the one that recycles its input. Most of them retry at smaller sizes when memory runs out, so
 * a caller may get back a smaller or unchanged image instead of an error. scaleBitmap is the core
 * that limitSize, scaleBitmapCompletePixels and rotateBitmap build on, while rotateBitmapTiff
 * combines mirrorBitmap, getRotateMatrix and scaleByFactor.
 */
package com.elrelia.component.decoder;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.Exif;
import app.filebrowser.ExtendedFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapOperations {

    /**
     * Scale modes for scaleBitmap: the ONE_STEP modes make a single createScaledBitmap call, and
     * the STEP_BY_STEP modes first shrink by the step factor in stages; FILTERED modes pass true
     * as the filter flag and QUICK modes pass false.
     */
    public static final int SCALE_MODE_ONE_STEP_FILTERED = 2;
    public static final int SCALE_MODE_ONE_STEP_QUICK = 3;
    public static final int SCALE_MODE_STEP_BY_STEP_FILTERED = 1;
    public static final int SCALE_MODE_STEP_BY_STEP_QUICK = 4;

    /**
     * Returns the input when it is already mutable. Otherwise it copies the pixels into a
     * memory-mapped file, recycles the input, and copies them back into a new bitmap from
     * createBitmap(width, height, config), which is mutable, so the old and new pixel arrays are
     * never on the heap together. On failure it returns null if the input had already been
     * recycled, and otherwise the input as it was.
     */
    public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
        if (imgIn.isMutable()) {
            return imgIn;
        }
        try {
            // copy the pixels through a memory mapped temp file so that only one bitmap is in memory at a time
            ContextWrapper cw = new ContextWrapper(context);
            ExtendedFile file = new ExtendedFile(context, cw.getFilesDir() + File.separator + "temp.tmp");
            RandomAccessFile randomAccessFile = new RandomAccessFile(file.file, "rw");
            int width = imgIn.getWidth(), height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is height * rowBytes long, exactly the bytes copyPixelsToBuffer writes;
            // for example, 1000 rows of 4000 bytes map 4,000,000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, (long) height * imgIn.getRowBytes());
            imgIn.copyPixelsToBuffer(map);
            // From here on the caller's reference is unusable, and only the returned bitmap may be
            // used.
            imgIn.recycle();
            imgIn = Bitmap.createBitmap(width, height, type);
            ((Buffer) map).position(0);
            // The copy out moved the buffer position to the end, and it is rewound just above so
            // that the copy back starts at the first pixel.
            imgIn.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            file.delete();
        } catch (Throwable t) {
            t.printStackTrace();
            if (imgIn.isRecycled()) {
                return null;
            }
        }
        return imgIn;
    }

    /**
     * Integer mean of red, green and blue with alpha ignored; for example, pure red (255, 0, 0)
     * gives 85.
     */
    public static int getAverage(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /**
     * Rotates about the centre, using integer halves of the size, by the angle that
     * getTiffRotation gives for the orientation.
     */
    public static Matrix getRotateMatrix(Bitmap in, int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(getTiffRotation(orientation), in.getWidth() / 2, in.getHeight() / 2);
        return matrix;
    }

    /**
     * Orientation values 1 to 8 map to 0, 180, 90 or -90 degrees, and any other value yields 0.
     * Pairs 1/2, 3/4, 5/8 and 6/7 share an angle; rotateBitmapTiff tells them apart by mirroring
     * 2, 4, 5 and 7.
     */
    public static int getTiffRotation(int orientation) {
        int rotation = 0;
        switch (orientation) {
            case 1:
                rotation = 0;
                break;
            case 2:
                rotation = 0;
                break;
            case 3:
                rotation = 180;
                break;
            case 4:
                rotation = 180;
                break;
            case 5:
                rotation = -90;
                break;
            case 6:
                rotation = 90;
                break;
            case 7:
                rotation = 90;
                break;
            case 8:
                rotation = -90;
                break;
        }
        return rotation;
    }

    /**
     * Shrinks the bitmap so the longer side equals maxSize and the other side keeps the aspect
     * ratio, truncated. A null bitmap, a non-positive limit, or a bitmap already within the limit
     * is returned as is. For example, 4000x3000 with maxSize 1000 gives aspect 1.333 and scales to
     * 1000x750, while a square image takes the else branch and becomes maxSize by maxSize.
     */
    public static Bitmap limitSize(Bitmap bitmap, int maxSize, int scaleMode) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) {
            return bitmap;
        }
        float aspect = ((float) bitmap.getWidth()) / bitmap.getHeight();
        Debug.log("aspect", "" + aspect);
        if (aspect > 1) {
            bitmap = scaleBitmap(bitmap, maxSize, (int) (maxSize * (1 / aspect)), scaleMode);
        } else {
            bitmap = scaleBitmap(bitmap, (int) (maxSize * aspect), maxSize, scaleMode);
        }
        return bitmap;
    }

    /**
     * Replaces the bitmap inside bmd with a limited copy. If that runs out of memory it tries once
     * more with half the limit, and a second OutOfMemoryError reaches the caller.
     */
    public static void limitSize(BitmapData bmd, int limit, int scaleMode) {
        if (bmd == null || !bmd.isValid()) {
            return;
        }
        try {
            bmd.resizeBitmap(limitSize(bmd.getBitmap(), limit, scaleMode));
        } catch (OutOfMemoryError e) {
            bmd.resizeBitmap(limitSize(bmd.getBitmap(), limit / 2, scaleMode));
        }
    }

    /**
     * Copies all pixels into one int array, so it needs width * height ints on top of the bitmap.
     * Orientation 0 flips left to right, 1 flips top to bottom, and any other value returns an
     * unflipped copy.
     */
    public static Bitmap mirrorBitmap(Bitmap in, int orientation) throws OutOfMemoryError {
        int width = in.getWidth();
        int height = in.getHeight();
        int[] pixel = new int[width * height];
        in.getPixels(pixel, 0, width, 0, 0, width, height);
        if (orientation == 0) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width / 2; x++) {
                    int temp = pixel[x + y * width];
                    // The partner index simplifies to y * width + (width - 1 - x); for width 5, x
                    // = 0 swaps with 4 and x = 1 swaps with 3, while the middle column 2 stays
                    // put.
                    pixel[x + y * width] = pixel[(x + y * width) + width - 1 - x * 2];
                    pixel[(x + y * width) + width - 1 - x * 2] = temp;
                }
            }
        } else if (orientation == 1) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height / 2; y++) {
                    int temp = pixel[x + y * width];
                    pixel[x + y * width] = pixel[x + ((height - 1 - y) * width)];
                    pixel[x + ((height - 1 - y) * width)] = temp;
                }
            }
        }
        return Bitmap.createBitmap(pixel, width, height, in.getConfig());
    }

    public static void removeBorders(BitmapData bitmapData) {
        if (bitmapData == null || bitmapData.getBitmap() == null) {
            return;
        }
        // Only cr2 and arw files are cropped, matched case-insensitively. The border is width / 22
        // rows, cut from both top and bottom while the full width is kept; for example, a bitmap
        // 4400 wide loses 200 rows at each end.
        String ext = bitmapData.getFile().getExtension().toLowerCase();
        if (ext.equals("cr2") || ext.equals("arw")) {
            int border =  bitmapData.getBitmap().getWidth() / 22;
            bitmapData.setBitmap(Bitmap.createBitmap(bitmapData.getBitmap(), 0, border, bitmapData.getBitmap().getWidth(), bitmapData.getBitmap().getHeight() - 2 * border), true);
        }
    }

    /**
     * Same as the four-argument form with maxPixels -1, which skips the pixel-budget scaling.
     */
    public static Bitmap rotateBitmap(Exif exif, Bitmap bitmap, boolean forceGC) {
        return rotateBitmap(exif, bitmap, forceGC, -1);
    }

    /**
     * A null exif leaves the bitmap unchanged, and a null or recycled bitmap gives null. Otherwise
     * the bitmap is first reduced to maxPixels when that is not -1, then rotated by
     * exif.getRotation(). If the pre-scaling runs out of memory, the original unrotated bitmap is
     * returned.
     */
    public static Bitmap rotateBitmap(Exif exif, Bitmap bitmap, boolean forceGC, int maxPixels) {
        if (exif == null) {
            return bitmap;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (exif.getRotation() != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exif.getRotation());
            Bitmap rotatedBitmap;
            try {
                if (forceGC) {
                    Runtime.getRuntime().gc();
                }
                if (maxPixels != -1) {
                    rotatedBitmap = scaleBitmapCompletePixels(bitmap, maxPixels, SCALE_MODE_ONE_STEP_FILTERED);
                } else {
                    rotatedBitmap = bitmap;
                }
            } catch (OutOfMemoryError error) {
                return bitmap;
            }
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float factor = 1.0f;
                // shrink the source step by step until the rotated copy fits into memory
                while (true) {
                    // The first pass rotates at full size. Each OutOfMemoryError multiplies factor
                    // by 1.5 and rescales to the original bitmap's width and height divided by
                    // factor; for example, 4000x3000 after two failures becomes 1777x1333. The
                    // loop leaves only by returning.
                    if (factor != 1.0f) {
                        int newWidth = (int) (width / factor);
                        int newHeight = (int) (height / factor);
                        try {
                            rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, newWidth, newHeight, true);
                        } catch (OutOfMemoryError error) {
                            Debug.log("smaller rotation size", "factor " + factor);
                            factor *= 1.5;
                            continue;
                        }
                    }
                    try {
                        return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, false);
                    } catch (OutOfMemoryError error) {
                        Debug.log("smaller rotation size", "factor " + factor);
                        factor *= 1.5;
                        continue;
                    }
                }
            } catch (OutOfMemoryError error) {
                // Reached only by an OutOfMemoryError thrown outside the inner handlers, and the
                // bitmap returned then is not rotated.
                return rotatedBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Applies an orientation value 1 to 8 as an optional left-right mirror followed by a rotation:
     * 2, 4, 5 and 7 are mirrored first, then all are turned by getTiffRotation, so 4 becomes a
     * mirror plus 180 degrees. Values outside 1 to 8 return the bitmap untouched. Any failure
     * restarts from the original source, scaled down by a factor that grows by 1.25 each time.
     */
    public static Bitmap rotateBitmapTiff(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap source = bitmap;
        float factor = 1.0f;
        while (true) {
            try {
                if (factor != 1.0f) {
                    bitmap = scaleByFactor(source, 1 / factor);
                }
                switch (orientation) {
                    case 1:
                        break;
                    case 2:
                        bitmap = mirrorBitmap(bitmap, 0);
                        break;
                    case 3:
                        break;
                    case 4:
                        bitmap = mirrorBitmap(bitmap, 0);
                        break;
                    case 5:
                        bitmap = mirrorBitmap(bitmap, 0);
                        break;
                    case 6:
                        break;
                    case 7:
                        bitmap = mirrorBitmap(bitmap, 0);
                        break;
                    case 8:
                        break;
                    default:
                        return bitmap;
                }
                Matrix matrix = getRotateMatrix(bitmap, orientation);
                if (!matrix.isIdentity()) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                return bitmap;
            } catch (Throwable t) {
                // The size check uses the bitmap from the failed pass, which may already be a
                // scaled one, and ends the retries once it is 1 pixel wide or high.
                if (bitmap.getWidth() <= 1 || bitmap.getHeight() <= 1) {
                    return bitmap;
                }
                t.printStackTrace();
                factor *= 1.25f;
            }
        }
    }

    /**
     * Uses a step of 2, so the step-by-step modes halve at each stage.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight, int scaleMode) {
        return scaleBitmap(bitmap, destWidth, destHeight, scaleMode, 2);
    }

    /**
     * One-step modes scale once and hand back the input unchanged if that runs out of memory.
     * Other modes shrink in stages: each stage scales to the destination size multiplied by the
     * largest power of step that stays below the current size, and the last call scales to the
     * exact destination. Only SCALE_MODE_STEP_BY_STEP_FILTERED filters, and step must exceed 1 or
     * the multiplying loops never end.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight, int scaleMode, int step) {
        if (bitmap == null) {
            return null;
        }
        if (scaleMode == SCALE_MODE_ONE_STEP_FILTERED || scaleMode == SCALE_MODE_ONE_STEP_QUICK) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, (scaleMode == SCALE_MODE_ONE_STEP_FILTERED));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        int actualWidth, actualHeight;
        boolean found = false;
        int selectedWidth, selectedHeight;
        // halve (by step) repeatedly towards the destination size, then do the final scale
        while (!found) {
            actualWidth = bitmap.getWidth();
            actualHeight = bitmap.getHeight();
            selectedWidth = destWidth;
            selectedHeight = destHeight;
            while (selectedWidth * step < actualWidth) {
                selectedWidth *= step;
            }
            while (selectedHeight * step < actualHeight) {
                selectedHeight *= step;
            }
            // Example with step 2: scaling 4000x3000 to 500x375 picks 2000x1500, then 1000x750. At
            // 1000x750 the width cannot double while staying below 1000, so found is set and the
            // final call makes 500x375; stages stop as soon as either side cannot be multiplied
            // once.
            if (selectedWidth <= destWidth || selectedHeight <= destHeight) {
                found = true;
            } else {
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, selectedWidth, selectedHeight, (scaleMode == SCALE_MODE_STEP_BY_STEP_FILTERED));
                    Debug.log("scaleBitmap", "step by step sizing... (" + selectedWidth + "x" + selectedHeight + ")");
                } catch (Throwable e) {
                    // A failed stage falls back to the matching one-step mode, applied to the
                    // bitmap as shrunk so far.
                    return scaleBitmap(bitmap, destWidth, destHeight, ((scaleMode == SCALE_MODE_STEP_BY_STEP_FILTERED) ? SCALE_MODE_ONE_STEP_FILTERED : SCALE_MODE_ONE_STEP_QUICK), 2);
                }
            }
        }
        return Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, (scaleMode == SCALE_MODE_STEP_BY_STEP_FILTERED));
    }

    /**
     * Uses a step of 2.
     */
    public static Bitmap scaleBitmapCompletePixels(Bitmap bitmap, final int pixels, int mode) {
        return scaleBitmapCompletePixels(bitmap, pixels, mode, 2);
    }

    /**
     * Shrinks the bitmap until width * height is at most pixels, keeping the aspect ratio. A
     * pixels value of 0, a bitmap already within the budget, or a null bitmap is returned as it
     * is. The factor grows by 1.25 per round; for example, 4000x3000 with a budget of 2,000,000
     * passes 1638x1228 (2,011,464 pixels) and settles at factor 1.25^5 with 1310x983.
     */
    public static Bitmap scaleBitmapCompletePixels(Bitmap bitmap, final int pixels, int mode, int step) {
        if (pixels == 0) {
            return bitmap;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if ((width * height) <= pixels) {
            return bitmap;
        }
        float factor = 1.0f;
        int newWidth = width, newHeight = height;
        while (newHeight * newWidth > pixels) {
            factor *= 1.25f;
            newWidth = (int) (width / factor);
            newHeight = (int) (height / factor);
        }
        newWidth = (int) (width / factor);
        newHeight = (int) (height / factor);
        while (true) {
            try {
                return scaleBitmap(bitmap, newWidth, newHeight, mode, step);
            } catch (OutOfMemoryError e) {
                Debug.log("crash", "not enough memory for scaling to " + newWidth + "x" + newHeight);
                e.printStackTrace();
                // Each OutOfMemoryError divides both sides by 1.5 and retries, and once a side has
                // truncated to 0 the next failure falls back to a 1x1 bitmap. Any other error
                // returns the input unscaled.
                if (newWidth > 0 && newHeight > 0) {
                    newWidth = (int) (newWidth / 1.5f);
                    newHeight = (int) (newHeight / 1.5f);
                    continue;
                }
                return Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            } catch (Throwable t) {
                t.printStackTrace();
                return bitmap;
            }
        }
    }

    /**
     * Scales both sides by factor with filtering; for example, 0.8 turns 1000x750 into 800x600.
     * Any failure returns the input unchanged.
     */
    public static Bitmap scaleByFactor(Bitmap bitmap, float factor) {
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), true);
        } catch (Throwable t) {

        }
        return bitmap;
    }

}
