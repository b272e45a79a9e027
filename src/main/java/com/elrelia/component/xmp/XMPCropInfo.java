/*
 * Holds a crop as edge fractions (0 to 1) of the image, plus a free rotation angle and an
 * orientation code from 1 to 8. Edits from the edge setters, movePos, setFloatAngle and reset run
 * through checkConstrains. That first steps the edges toward an aspect target, but only when both
 * a constraint and constrainBitmap are set. It then clamps the edges and nudges corners until they
 * sit on white pixels of the rotated mask. setImageSize must run before those edits, because the
 * corner tests read rotationMask. cropBitmap passes the stored state to NativeRenderer while
 * holding its shared lock.
 */
package com.elrelia.component.xmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.elrelia.component.Debug;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.renderer.NativeRenderer;

public class XMPCropInfo {
    private Context context;
    /**
     * Zero means no aspect constraint; setConstrain never stores zero, and hasConstrain also needs
     * constrainBitmap.
     */
    private float constrainWidth = 0f;
    private float constrainHeight = 0f;

    /**
     * Edge fractions of the image; the defaults cover the whole frame, and only
     * checkRotationConstrain restores left <= right and top <= bottom.
     */
    private float left = 0f;
    private float right = 1f;
    private float top = 0f;
    private float bottom = 1f;
    private float angle = 0f;
    /**
     * Orientation code 1 to 8; the flip and rotate methods only map codes inside that range to
     * each other.
     */
    private int orientation = 1;



    /**
     * Step size for every edge adjustment, 0.002 of a dimension, so sweeping a full edge takes
     * about 500 steps.
     */
    private final static float c_threshold = 0.002f;
    /**
     * Upper bound on mask pixels; setImageSize shrinks both sides by 0.9 until width times height
     * is at most this.
     */
    private final static int MaxMaskSize = 20000;

    /**
     * Supplies the image aspect for the aspect constraint and the pivot size for
     * getRotationMatrix.
     */
    private Bitmap constrainBitmap = null;
    /**
     * All-white bitmap with the image's aspect; a rotated copy has transparent corners, which mark
     * crop points outside the picture.
     */
    private Bitmap rotationMask;

    public XMPCropInfo() {
    }

    public XMPCropInfo(Context context) {
        this.context = context;
    }

    public XMPCropInfo(Context context, float left, float right, float top, float bottom, float angle, int orientation) {
        this.context = context;

        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;

        this.angle = angle;
        this.orientation = orientation;
        // Codes below 1 or above 8 fall back to 1.
        if (orientation < 1) this.orientation = 1;
        if (this.orientation > 8) this.orientation = 1;
    }

    /**
     * Moves one edge by c_iteration per pass, choosing the first branch whose condition holds, and
     * recomputes the aspect after each pass. Example: the full frame with target 0.5 starts at
     * aspect 1, so right drops by 0.002 about 250 times, ending near 0.5.
     */
    private void applyConstrain(float constrainWidth, float constrainHeight) {
        float c_iteration = c_threshold;
        float targetAspect = constrainWidth / constrainHeight;

        // This loop narrows the crop while it is wider than the target; break still lets the
        // second loop run.
        for (float aspect = getCurrentAspect(); aspect > targetAspect; aspect = getCurrentAspect()) {
            if (right > left)
                right -= c_iteration;
            else if (left < 1f)
                left += c_iteration;
            else if (top > bottom)
                top -= c_iteration;
            else if (bottom < 1f)
                bottom += c_iteration;
            else
                break;
        }


        // This loop widens the crop, or lowers it, while it is taller than the target; it returns
        // when no edge can move.
        for (float aspect = getCurrentAspect(); aspect < targetAspect; aspect = getCurrentAspect()) {
            if (left > right)
                left -= c_iteration;
            else if (right < 1f)
                right += c_iteration;
            else if (bottom > top)
                bottom -= c_iteration;
            else if (top < 1f)
                top += c_iteration;
            else
                return;
        }
    }

    private void checkAspectConstrain() {
        if (!hasConstrain())
            return;

        // The target is converted into normalized units. For example, 3:2 on a 400x200 bitmap
        // gives 1.5 / 2 = 0.75, and 0.75 x 400 to 1 x 200 pixels is again 3:2.
        applyConstrain(constrainWidth / ((float) constrainBitmap.getWidth() / constrainBitmap.getHeight()), constrainHeight);
    }

    private void checkConstrains() {
        checkConstrains(null);
    }

    /**
     * Aspect runs before the corner test, and the corner test calls back here with the same mask,
     * so the aspect is reapplied after every nudge.
     */
    private void checkConstrains(Bitmap rotation_mask) {
        checkAspectConstrain();
        checkRotationConstrain(rotation_mask);
    }

    /**
     * First restores edge order, then clamps every edge into 0 to 1. Only after that does it test
     * corners, and only when there is a free angle.
     */
    private void checkRotationConstrain(Bitmap rotation_mask) {
        Debug.log("crop", left + " " + top + " " + right + " " + bottom);
        // apply rotation constraints
        if (bottom < top)
            bottom = top;

        if (right < left)
            right = left;

        if (left > 1f)
            left = 1f;

        if (right > 1f)
            right = 1f;

        if (bottom > 1f)
            bottom = 1f;

        if (top > 1f)
            top = 1f;

        if (left < 0f)
            left = 0f;

        if (right < 0f)
            right = 0f;

        if (bottom < 0f)
            bottom = 0f;

        if (top < 0f)
            top = 0f;

        if (angle == 0f)
            return;

        // A collapsed rectangle skips the corner test, which also ends the recursion once nudges
        // meet.
        if (right == left || bottom == top)
            return;

        boolean isOutside = false;
        // The result is unused, and the call needs constrainBitmap, which only an aspect
        // constraint sets.
        if (constrainBitmap != null)
            getRotationMatrix();

        // The mask is rotated once per outer call and passed down the recursion, so nudges do not
        // rotate it again.
        if (rotation_mask == null)
            rotation_mask = rotateBitmap(rotationMask);

        // corners that fall outside the rotated white mask are moved inwards
        if (getPixel(left, top, rotation_mask) != Color.WHITE) {
            // Each corner found outside pulls its two adjacent edges inward by one step.
            left += c_threshold;
            top += c_threshold;
            isOutside = true;
        }

        if (getPixel(right, top, rotation_mask) != Color.WHITE) {
            top += c_threshold;
            right -= c_threshold;
            isOutside = true;
        }

        if (getPixel(right, bottom, rotation_mask) != Color.WHITE) {
            right -= c_threshold;
            bottom -= c_threshold;
            isOutside = true;
        }

        if (getPixel(left, bottom, rotation_mask) != Color.WHITE) {
            bottom -= c_threshold;
            left += c_threshold;
            isOutside = true;
        }

        if (isOutside) {
            try {
                checkConstrains(rotation_mask);
            } catch (StackOverflowError ex) {
                // Every nudge recurses, so a large correction can run deep; on overflow the edges
                // stay where the last nudge left them.
                ex.printStackTrace();
            }

        }
    }

    /**
     * A zero height gives Infinity, or NaN when the width is also zero; NaN fails both loop tests
     * in applyConstrain.
     */
    private float getCurrentAspect() {
        float width = right - left;
        float height = bottom - top;

        return width / height;
    }

    /**
     * Turns fractions into pixel indices. x = 1 on a 100-wide bitmap gives 100, which the clamp
     * turns into 99.
     */
    private int getPixel(float x, float y, Bitmap bitmap) {
        int nx = (int) (x * bitmap.getWidth());
        int ny = (int) (y * bitmap.getHeight());

        if (nx < 0)
            nx = 0;

        if (nx >= bitmap.getWidth())
            nx = bitmap.getWidth() - 1;

        if (ny < 0)
            ny = 0;

        if (ny >= bitmap.getHeight())
            ny = bitmap.getHeight() - 1;

        return bitmap.getPixel(nx, ny);
    }

    /**
     * Applies the orientation first, then rotates by angle about the centre of constrainBitmap.
     */
    private Matrix getRotationMatrix() {
        Matrix m = BitmapOperations.getRotateMatrix(constrainBitmap, orientation);
        m.postRotate(angle, constrainBitmap.getWidth() / 2, constrainBitmap.getHeight() / 2);
        return m;
    }

    /**
     * Rotates the whole mask on every call, so each edge setter rotates it twice.
     */
    private boolean isOutside(float x, float y) {
        return getPixel(x, y, rotateBitmap(rotationMask)) != Color.WHITE;
    }

    /**
     * Estimates the size after orientation and rotation by rotating a bitmap at one sixteenth of
     * the size, so results are multiples of 16.
     */
    private int[] simulateRotateSize(int width, int height) {
        try {
            int[] size = new int[2];

            Bitmap b = Bitmap.createBitmap(width / 16, height / 16, Config.ALPHA_8);

            b = rotateBitmap(b);
            size[0] = b.getWidth() * 16;
            size[1] = b.getHeight() * 16;

            return size;
        } catch (Throwable e) {
            // Covers sides under 16 pixels, which give a zero dimension that createBitmap rejects.
            return new int[]{width, height};
        }
    }

    public Bitmap cropBitmap(Bitmap l_bitmap) {
        return cropBitmap(l_bitmap, true, false);
    }

    /**
     * An uncropped state returns the same object. Otherwise right and bottom are raised to at
     * least 0.02, which changes the stored crop.
     */
    public Bitmap cropBitmap(Bitmap l_bitmap, boolean preview, boolean save) {
        if (!isCropped())
            return l_bitmap;

        // keep a minimum right and bottom edge
        if(right < 0.02f)
            right = 0.02f;
        if(bottom < 0.02f)
            bottom = 0.02f;

        // All native calls share renderer state, and the finally block unlocks on every return
        // path.
        NativeRenderer.lock.lock();
        try {

        // With preview false only the rectangle is applied: orientation 1 and angle 0.
        int orientation = preview ? this.orientation : 1;
        float angle = preview ? this.angle : 0;

        // The save path crops from the renderer's own image and returns null.
        if (save) {
            NativeRenderer.cropBitmapFromRender(orientation, angle, left, top, right, bottom);
            return null;
        }

        if (l_bitmap == null) {
            return null;
        }

        // If the handoff fails, the input comes back untouched; if it succeeds, the input is
        // recycled and must not be used by the caller.
        boolean ok = NativeRenderer.setCropBitmap(l_bitmap);
        if (!ok) {
            return l_bitmap;
        }

        l_bitmap.recycle();
        NativeRenderer.cropBitmap(orientation, angle, left, top, right, bottom);
        Bitmap result = Bitmap.createBitmap(NativeRenderer.getCropWidth(), NativeRenderer.getCropHeight(), Config.ARGB_8888);
        NativeRenderer.getCropBitmap(result);

        return result;
        } finally {
            NativeRenderer.lock.unlock();
        }
    }

    /**
     * hasConstrain becomes false, but constrainBitmap stays set.
     */
    public void disableConstrain() {
        this.constrainWidth = 0;
        this.constrainHeight = 0;
    }

    /**
     * Swaps the pairs 1-2, 3-4, 5-6 and 7-8.
     */
    public void flipHorizontal() {
        if (orientation % 2 == 1)
            orientation++;
        else
            orientation--;
    }

    /**
     * Swaps the pairs 1-4, 2-3, 5-8 and 6-7.
     */
    public void flipVertical() {
        if (orientation == 1)
            orientation = 4;
        else if (orientation == 2)
            orientation = 3;
        else if (orientation == 3)
            orientation = 2;
        else if (orientation == 4)
            orientation = 1;
        else if (orientation == 5)
            orientation = 8;
        else if (orientation == 6)
            orientation = 7;
        else if (orientation == 7)
            orientation = 6;
        else if (orientation == 8)
            orientation = 5;
    }

    /**
     * Normalizes the stored angle into -180 to 180 and writes it back; for example, 270 becomes
     * -90.
     */
    public float getAngle() {
        while (angle > 180)
            angle -= 360;
        while (angle < -180)
            angle += 360;
        return angle;
    }

    /**
     * Returns the size of a cropped thumbnail at 0.2 scale, not of the full image.
     */
    public Point getBounds(Bitmap thumbnail) {
        if (thumbnail.getWidth() > 128 && thumbnail.getHeight() > 128) {
            thumbnail = BitmapOperations.scaleByFactor(thumbnail, 0.2f);
        } else {
            // The copy shields the caller's bitmap from the recycle inside cropBitmap.
            thumbnail = thumbnail.copy(thumbnail.getConfig(), false);
        }
        Bitmap result = cropBitmap(thumbnail);

        return new Point(result.getWidth(), result.getHeight());
    }

    public float getConstrainHeight() {
        return constrainHeight;
    }

    public float getConstrainWidth() {
        return constrainWidth;
    }

    public float getHeight() {
        return bottom - top;
    }

    /**
     * Scaling by 1 / width stretches the crop to the thumbnail size; a width of 0.5 gives a factor
     * of 2.
     */
    public Matrix getMatrix(Bitmap thumbnail) {
        Matrix m = BitmapOperations.getRotateMatrix(thumbnail, orientation);
        m.postRotate(angle, thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        m.postTranslate(-left * thumbnail.getWidth(), -top * thumbnail.getHeight());
        m.postScale(1F / getWidth(), 1F / getHeight());
        return m;
    }

    public Matrix getMatrixForRegion(Bitmap region) {
        Matrix m = BitmapOperations.getRotateMatrix(region, orientation);
        m.postRotate(angle, region.getWidth() / 2, region.getHeight() / 2);
        m.postTranslate(-left * region.getWidth(), -top * region.getHeight());

        float aspectOld = (float) region.getWidth() / region.getHeight();
        // area is the crop's pixel aspect. For a 200x100 region with a 0.5 x 0.5 crop, aspectOld
        // is 2, area is 2, newWidth is 1, and both scales come out as 2.
        float area = (getWidth() * region.getWidth()) / (getHeight() * region.getHeight());
        float newWidth = area / aspectOld;
        m.postScale(1F / (getWidth() / newWidth), 1F / (getHeight() / newWidth));
        return m;
    }

    public int getOrientation() {
        return orientation;
    }

    public RectF getRect() {
        return new RectF(left, top, right, bottom);
    }

    /**
     * Fraction of image area kept; for example, 0.5 by 0.5 gives 0.25.
     */
    public float getScaleFactor() {
        return (right - left) * (bottom - top);
    }

    public float getWidth() {
        return right - left;
    }

    public boolean hasConstrain() {
        return constrainWidth != 0 && constrainBitmap != null;
    }

    /**
     * Exact float comparisons, so any nonzero angle or any orientation other than 1 counts as
     * cropped.
     */
    public boolean isCropped() {
        return left != 0 || top != 0 || right != 1 || bottom != 1 || angle != 0 || orientation != 1;
    }

    /**
     * Moving past the border gets clamped one edge at a time, so the rectangle shrinks at the
     * image boundary.
     */
    public void movePos(float x, float y) {
        left += x;
        right += x;
        top += y;
        bottom += y;
        checkConstrains();
    }

    /**
     * Running the constraints here means an active aspect constraint trims the full frame at once.
     */
    public void reset() {
        left = 0f;
        right = 1f;
        top = 0f;
        bottom = 1f;
        angle = 0f;
        orientation = 1;
        checkConstrains();
    }

    public void resetOrientation() {
        orientation = 1;
    }

    public Bitmap rotateBitmap(Bitmap thumbnail) {
        Debug.log("xmp", "rotate: " + orientation);
        if (thumbnail == null)
            return null;

        thumbnail = BitmapOperations.rotateBitmapTiff(thumbnail, orientation);
        // Filtered rotation grows the bitmap for angles that are not right angles and leaves
        // transparent corners.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
            thumbnail = Bitmap.createBitmap(thumbnail,
                    0, 0, thumbnail.getWidth(),
                    thumbnail.getHeight(), matrix, true);
        }
        return thumbnail;
    }

    /**
     * Cycles 1, 5, 3, 7 and 2, 8, 4, 6; rotateRight walks the same cycles backwards.
     */
    public void rotateLeft() {
        if (orientation == 1)
            orientation = 5;
        else if (orientation == 2)
            orientation = 8;
        else if (orientation == 3)
            orientation = 7;
        else if (orientation == 4)
            orientation = 6;
        else if (orientation == 5)
            orientation = 3;
        else if (orientation == 6)
            orientation = 2;
        else if (orientation == 7)
            orientation = 1;
        else if (orientation == 8)
            orientation = 4;
    }

    public void rotateRight() {
        if (orientation == 1)
            orientation = 7;
        else if (orientation == 2)
            orientation = 6;
        else if (orientation == 3)
            orientation = 5;
        else if (orientation == 4)
            orientation = 8;
        else if (orientation == 5)
            orientation = 1;
        else if (orientation == 6)
            orientation = 4;
        else if (orientation == 7)
            orientation = 3;
        else if (orientation == 8)
            orientation = 2;
    }

    /**
     * Takes thousandths, so 750 gives 0.75. The value is ignored if either new corner would fall
     * outside the mask.
     */
    public void setBottom(int value) {
        float newValue = ((float) value) / 1000f;
        if (!isOutside(left, newValue)
                && !isOutside(right, newValue)) {
            bottom = newValue;
            checkConstrains();
        }
    }

    /**
     * The new ratio takes effect only at the next checkConstrains.
     */
    public void setConstrain(float width, float height) {
        if (width == 0 || height == 0)
            return;

        this.constrainWidth = width;
        this.constrainHeight = height;
    }

    public void setConstrainBitmap(Bitmap tiffThumb) {
        this.constrainBitmap = tiffThumb;
    }

    public void setFloatAngle(float newValue) {
        angle = newValue;
        checkConstrains();
    }

    /**
     * Keeps the aspect while shrinking. For example, 4000x3000 needs 31 passes and ends as a
     * 152x114 mask of 17,328 pixels.
     */
    public void setImageSize(int imageWidth, int imageHeight) {
        float w = imageWidth;
        float h = imageHeight;
        while (w * h > MaxMaskSize) {
            w *= 0.90f;
            h *= 0.90f;
        }

        rotationMask = Bitmap.createBitmap((int) w, (int) h, Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(rotationMask);
        bitmapCanvas.drawColor(Color.WHITE);
    }

    public void setLeft(int value) {
        float newValue = ((float) value) / 1000f;
        if (!isOutside(newValue, top)
                && !isOutside(newValue, bottom)) {
            left = newValue;
            checkConstrains();
        }
    }

    public void setRight(int value) {
        float newValue = ((float) value) / 1000f;
        if (!isOutside(newValue, top)
                && !isOutside(newValue, bottom)) {
            right = newValue;
            checkConstrains();
        }
    }

    /**
     * Sets a 45 degree angle and a centred rectangle of 0.6 without running the constraints.
     */
    public void setSampleValues() {
        angle = 45;
        left = 0.2F;
        top = 0.2F;
        right = 0.8F;
        bottom = 0.8F;

    }

    public void setTop(int value) {
        float newValue = ((float) value) / 1000f;
        if (!isOutside(left, newValue)
                && !isOutside(right, newValue)) {
            top = newValue;
            checkConstrains();
        }
    }

    public int[] simulateCropSize(int width, int height) {
        int size[] = simulateRotateSize(width, height);
        // The compound assignment multiplies as a float and truncates to an int. For example, 4000
        // times a width of 0.5 gives 2000.
        size[0] *= getWidth();
        size[1] *= getHeight();
        return size;
    }

    /**
     * Swaps landscape and portrait, but the edges adjust only at the next checkConstrains.
     */
    public void switchConstrain() {
        if (!hasConstrain())
            return;
        // switch constrain
        float temp = constrainWidth;
        constrainWidth = constrainHeight;
        constrainHeight = temp;
    }

}
