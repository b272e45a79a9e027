/*
 * Keeps a crop box in normalized 0..1 image coordinates together with an EXIF orientation code and
 * a free rotation angle in degrees, and turns them into a cropped bitmap or a matrix. A small
 * white mask bitmap, built by initIntermediateBitmap, is rotated the same way as the image, and
 * points where the rotated mask is not white lie outside the image. The edge setters and
 * enforceBounds use that mask to keep the box on image content. initIntermediateBitmap must run
 * before the setters, and enforceBounds needs previewBitmap set once rotation is nonzero.
 * applyCrop hands the box to the native renderer while holding its shared lock.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.renderer.NativeRenderer;

import java.util.concurrent.locks.ReentrantLock;

public final class CropRegion {
    /**
     * The four edges are fractions of the image width or height, and enforceBounds keeps left at
     * or below right and top at or below bottom; the defaults 0, 0, 1, 1 cover the whole image.
     */
    public float cropBottom;
    public float cropLeft;
    public float cropRight;
    public float cropTop;
    /**
     * Free rotation in degrees, applied after orientation and turned about the bitmap centre;
     * normalizeAngle folds it into -180..180.
     */
    public float rotation;
    /**
     * One of the eight ExifInterface orientation codes; the rotate and flip methods leave any
     * other value unchanged.
     */
    public int orientation;
    /**
     * Requested aspect ratio as width to height, where zero means no ratio is enforced.
     */
    public float aspectWidth;
    public float aspectHeight;
    /**
     * Its width and height turn the requested aspect into a ratio of normalized sizes, and it
     * feeds the rotation matrix in enforceBounds.
     */
    public Bitmap previewBitmap;
    /**
     * Holds the white mask from initIntermediateBitmap, not image pixels.
     */
    public Bitmap sourceBitmap;

    /**
     * Starts with no crop, no rotation, normal orientation and no aspect ratio, so isModified
     * returns false.
     */
    public CropRegion() {
        cropLeft = 0f;
        cropTop = 0f;
        cropRight = 1f;
        cropBottom = 1f;
        rotation = 0f;
        orientation = ExifInterface.ORIENTATION_NORMAL;
        aspectWidth = 0f;
        aspectHeight = 0f;
        previewBitmap = null;
    }

    /**
     * Scales a normalized point to pixel indices by truncation and clamps them into the bitmap, so
     * x = 1 reads the last column; for a 152-pixel-wide bitmap x = 0.5 reads column 76 and x = 1.2
     * reads column 151.
     */
    public static int pixelAt(Bitmap bm, float x, float y) {
        int px = (int) (x * bm.getWidth());
        int py = (int) (y * bm.getHeight());
        if (px < 0) px = 0;
        if (px >= bm.getWidth()) px = bm.getWidth() - 1;
        if (py < 0) py = 0;
        if (py >= bm.getHeight()) py = bm.getHeight() - 1;
        return bm.getPixel(px, py);
    }

    // A point counts as hit when the rotated source has a non-white pixel there.
    public boolean containsPoint(float nx, float ny) {
        // Builds a fresh rotated copy of the mask on every call, so the result is true in the
        // non-white area the rotation adds around the image; the setters reject an edge whose
        // corners land there.
        return pixelAt(applyRotation(sourceBitmap), nx, ny) != Color.WHITE;
    }

    /**
     * Steps a quarter turn clockwise: the plain codes cycle NORMAL, 90, 180, 270 and the mirrored
     * ones cycle TRANSPOSE, FLIP_HORIZONTAL, TRANSVERSE, FLIP_VERTICAL, so a mirror stays a mirror
     * and four calls restore the start.
     */
    public void rotateClockwise() {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                orientation = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                orientation = ExifInterface.ORIENTATION_TRANSVERSE;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                orientation = ExifInterface.ORIENTATION_TRANSPOSE;
        }
    }


    /**
     * Exact inverse of rotateClockwise for each of the eight codes, so one call of each in either
     * order leaves orientation unchanged.
     */
    public void rotateCounterClockwise() {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                orientation = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                orientation = ExifInterface.ORIENTATION_TRANSPOSE;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                orientation = ExifInterface.ORIENTATION_TRANSVERSE;
                break;
        }
    }

    /**
     * Pairs each code with its mirror in both directions: NORMAL with FLIP_VERTICAL, 90 with
     * TRANSVERSE, 180 with FLIP_HORIZONTAL and 270 with TRANSPOSE. Two calls restore the start,
     * and each branch returns so a code is swapped only once.
     */
    public void flipOrientation() {
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            orientation = ExifInterface.ORIENTATION_TRANSVERSE;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            orientation = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            orientation = ExifInterface.ORIENTATION_TRANSPOSE;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
            return;
        }
        if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Applies orientation first and then the free rotation, the same order buildMatrix uses; null
     * in gives null out.
     */
    public Bitmap applyRotation(Bitmap original) {
        Log.d("xmp", "rotate: " + orientation);
        if (original == null) return null;

        // The EXIF orientation is applied as for any TIFF orientation, retrying smaller on failure.
        Bitmap bm = BitmapOperations.rotateBitmapTiff(original, orientation);

        // Rotating through createBitmap with a matrix grows the output to hold the turned image,
        // and the added corners are not white, which is what marks them as outside in the mask.
        if (rotation != 0) {
            final Matrix mat = new Matrix();
            mat.postRotate(rotation, bm.getWidth() / 2, bm.getHeight() / 2);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
        }

        return bm;
    }

    /**
     * Takes a slider value in thousandths, so 250 becomes 0.25. The move applies only if both
     * corners on the new edge fall on the mask's white area and is otherwise dropped silently; an
     * accepted move then goes through enforceBounds.
     */
    public void setCropLeft(int value) {
        float newLeft = value / 1000f;
        if (!containsPoint(newLeft, cropTop) && !containsPoint(newLeft, cropBottom)) {
            cropLeft = newLeft;
            enforceBounds(null);
        }
    }

    /**
     * Same rule as setCropLeft for the right edge, testing the top-right and bottom-right corners.
     */
    public void setCropRight(int value) {
        float newRight = value / 1000f;
        if (!containsPoint(newRight, cropTop) && !containsPoint(newRight, cropBottom)) {
            cropRight = newRight;
            enforceBounds(null);
        }
    }

    /**
     * Same rule for the top edge, testing the top-left and top-right corners.
     */
    public void setCropTop(int value) {
        float newTop = value / 1000f;
        if (!containsPoint(cropLeft, newTop) && !containsPoint(cropRight, newTop)) {
            cropTop = newTop;
            enforceBounds(null);
        }
    }

    /**
     * Same rule for the bottom edge, testing the bottom-left and bottom-right corners.
     */
    public void setCropBottom(int value) {
        float newBottom = value / 1000f;
        if (!containsPoint(cropLeft, newBottom) && !containsPoint(cropRight, newBottom)) {
            cropBottom = newBottom;
            enforceBounds(null);
        }
    }

    /**
     * A zero in either argument ignores the call, so this cannot clear a ratio; new values take
     * effect at the next enforceBounds.
     */
    public void setAspectRatio(float width, float height) {
        if (width != 0f && height != 0f) {
            aspectWidth = width;
            aspectHeight = height;
        }
    }

    /**
     * Builds an all-white mask with about the image's aspect ratio and at most 20000 pixels. After
     * rotation, white marks the area the image covers (containsPoint).
     */
    public void initIntermediateBitmap(int imageWidth, int imageHeight) {
        float w = imageWidth;
        float h = imageHeight;
        // Each pass scales both sides by 0.9, cutting the area to 81% while keeping the ratio;
        // 4000x3000 needs 31 passes and ends near 152x114.
        while (w * h > 20000) {
            w *= 0.90f;
            h *= 0.90f;
        }
        sourceBitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        sourceBitmap.eraseColor(Color.WHITE);
    }

    /**
     * With nothing modified, returns src untouched and never touches the renderer.
     */
    public Bitmap applyCrop(Bitmap src, boolean sendToRender) {
        if (!isModified()) {
            return src;
        }
        // Raises right and bottom to at least 0.02 before cropping, and these writes stay in the
        // fields.
        if (cropRight < 0.02f)
            cropRight = 0.02f;
        if (cropBottom < 0.02f)
            cropBottom = 0.02f;

        // The lock is released on every branch below; with sendToRender the renderer crops its own
        // image and the method returns null.
        ReentrantLock l = NativeRenderer.renderLock;
        l.lock();
        if (sendToRender) {
            NativeRenderer.cropBitmapFromRender(orientation, rotation, cropLeft, cropTop, cropRight, cropBottom);
            l.unlock();
            return null;
        } else if (src == null) {
            l.unlock();
            return null;
        } else if (NativeRenderer.setCropBitmap(src)) {
            // src is recycled here, so the caller must not use the bitmap it passed in; the
            // returned bitmap replaces it.
            src.recycle();
            try {
                NativeRenderer.cropBitmap(orientation, rotation, cropLeft, cropTop, cropRight, cropBottom);

                // The output size comes from the renderer after cropBitmap, not from the crop
                // fractions.
                src = Bitmap.createBitmap(NativeRenderer.getCropWidth(), NativeRenderer.getCropHeight(), Bitmap.Config.ARGB_8888);
                NativeRenderer.getCropBitmap(src);
            } finally {
                l.unlock();
            }
        } else
            l.unlock();
        return src;
    }

    /**
     * Composes orientation, rotation about the centre, a shift putting the crop's top-left at the
     * origin, and a scale stretching the crop back to full size. For a 1000-pixel-wide bitmap with
     * left 0.25 and right 0.75, the shift is -250 and the scale 2, so x 250 maps to 0 and 750 maps
     * to 1000. Right must exceed left and bottom must exceed top.
     */
    public Matrix buildMatrix(Bitmap bm) {
        Matrix mat = BitmapOperations.getRotateMatrix(bm, orientation);
        mat.postRotate(rotation, bm.getWidth() / 2, bm.getHeight() / 2);
        mat.postTranslate(-cropLeft * bm.getWidth(), -cropTop * bm.getHeight());
        mat.postScale(1f / (cropRight - cropLeft), 1f / (cropBottom - cropTop));
        return mat;
    }

    public RectF toRectF() {
        return new RectF(cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * Folds rotation into -180..180 and stores it: 270 becomes -90 and -190 becomes 170, while 180
     * and -180 stay as they are.
     */
    public float normalizeAngle() {
        while (rotation > 180) rotation -= 360;
        while (rotation < -180) rotation += 360;
        return rotation;
    }

    /**
     * Also needs previewBitmap, because enforceBounds divides by its aspect; aspectHeight is not
     * tested, but setAspectRatio never stores a zero.
     */
    public boolean hasAspectRatio() {
        return aspectWidth != 0 && previewBitmap != null;
    }

    /**
     * Uses exact float comparisons against the constructor's defaults, so an edge moved even
     * slightly makes applyCrop do work.
     */
    public boolean isModified() {
        return cropLeft != 0f || cropTop != 0f ||
                cropRight != 1f || cropBottom != 1f ||
                rotation != 0f || orientation != ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Runs in three stages: aspect-ratio fitting, then ordering and clamping to 0..1, then, when
     * rotated, nudging corners off the non-white area. A nudge sets needsCorrection, and the
     * method calls itself with the same rotated mask. Each pass moves a corner by STEP_SIZE until
     * all four sit on white, so a corner 0.02 outside takes about ten passes.
     */
    public void enforceBounds(Bitmap debugBitmap) {
        final float STEP_SIZE = 0.002f;
        boolean needsCorrection = false;

        if (hasAspectRatio()) {
            // Converts the requested ratio into a ratio of normalized sizes by dividing out the
            // preview's aspect: 16:9 on a 4000x3000 preview gives 1.778 / 1.333 = 1.333.
            float targetRatio = aspectWidth / ((float) previewBitmap.getWidth() / previewBitmap.getHeight()) / aspectHeight;

            // Step the edges until the box is no wider than the target ratio, then no narrower.
            while ((cropRight - cropLeft) / (cropBottom - cropTop) > targetRatio) {
                // With target 1.333 and a box 1 wide and 0.5 tall (ratio 2), right steps down from
                // 1 until about 0.667.
                if (cropRight > cropLeft) cropRight -= STEP_SIZE;
                else if (cropLeft < 1f) cropLeft += STEP_SIZE;
                else if (cropTop > cropBottom) cropTop -= STEP_SIZE;
                else if (cropBottom < 1f) cropBottom += STEP_SIZE;
                else break;
            }

            // With target 1.333 and the full box (ratio 1), the first loop does not run; here left
            // does not exceed right and right is already 1, so bottom falls by 0.002 until the
            // ratio reaches 1.333, near bottom 0.75.
            while ((cropRight - cropLeft) / (cropBottom - cropTop) < targetRatio) {
                if (cropLeft > cropRight) cropLeft -= STEP_SIZE;
                else if (cropRight < 1f) cropRight += STEP_SIZE;
                else if (cropBottom > cropTop) cropBottom -= STEP_SIZE;
                else if (cropTop < 1f) cropTop += STEP_SIZE;
                else break;
            }
        }

        Log.d("crop", cropLeft + " " + cropTop + " " + cropRight + " " + cropBottom);

        // Ordering is fixed before clamping, so a crossed edge snaps onto its partner and the box
        // can end with zero width or height.
        if (cropBottom < cropTop) cropBottom = cropTop;
        if (cropRight < cropLeft) cropRight = cropLeft;

        if (cropLeft > 1) cropLeft = 1;
        if (cropRight > 1) cropRight = 1;
        if (cropBottom > 1) cropBottom = 1;
        if (cropTop > 1) cropTop = 1;

        if (cropLeft < 0) cropLeft = 0;
        if (cropRight < 0) cropRight = 0;
        if (cropBottom < 0) cropBottom = 0;
        if (cropTop < 0) cropTop = 0;

        // A zero-width or zero-height box skips the corner checks, which also ends the recursion
        // because no corner moves.
        if (rotation != 0) {
            if (cropRight != cropLeft && cropBottom != cropTop) {
                Matrix mat = BitmapOperations.getRotateMatrix(previewBitmap, orientation);
                mat.postRotate(rotation, previewBitmap.getWidth() / 2, previewBitmap.getHeight() / 2);

                // The rotated mask is built once and passed down the recursion, so later passes
                // reuse it.
                if (debugBitmap == null) debugBitmap = applyRotation(sourceBitmap);

                // Move each corner inward while it sits on a non-white pixel of the rotated image.
                if (pixelAt(debugBitmap, cropLeft, cropTop) != Color.WHITE) {
                    needsCorrection = true;
                    cropLeft += STEP_SIZE;
                    cropTop += STEP_SIZE;
                }

                if (pixelAt(debugBitmap, cropRight, cropTop) != Color.WHITE) {
                    needsCorrection = true;
                    cropTop += STEP_SIZE;
                    cropRight -= STEP_SIZE;
                }

                if (pixelAt(debugBitmap, cropRight, cropBottom) != Color.WHITE) {
                    needsCorrection = true;
                    cropRight -= STEP_SIZE;
                    cropBottom -= STEP_SIZE;
                }

                if (pixelAt(debugBitmap, cropLeft, cropBottom) != Color.WHITE) {
                    needsCorrection = true;
                    cropBottom -= STEP_SIZE;
                    cropLeft += STEP_SIZE;
                }
            }
        }

        // The catch swallows a StackOverflowError, so a box that never clears the rotated area
        // keeps the position it reached.
        if (needsCorrection) {
            try {
                enforceBounds(debugBitmap);
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    // Leaves every field at its default value.
    public CropRegion(int ignored) {}
}
