/*
 * Lets the user drag to choose the offset a clone correction copies from. The constructor averages
 * the correction's point pairs into a centroid and installs a draw listener sized from crs:Size
 * and the view scale. Each touch stores the finger's normalized image position minus that centroid
 * as the clone offset. Down and move redraw and ask the Develop target for a preview at most once
 * per 50 ms, and release commits through onXmpChanged and finishes.
 */
package image.tools;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.view.ExtendedImageView;

import app.holder.ClipboardHolder;
import app.xmp.corrections.CloneCorrection;
import com.elrelia.component.view.modules.OnDrawListener;

public final class ColorPickerView extends ExtendedImageViewTouchHandler {
    public final CloneCorrection correction;

    public final boolean finishOnRelease;
    public final ClipboardHolder colorPicker;

    /**
     * Centroid of the correction's points, in the units getPoints returns; 0.5 on each axis when
     * there are no points.
     */
    public final float centerX, centerY;

    public ColorPickerView(ExtendedImageView drawer, CloneCorrection correction, ClipboardHolder colorPicker) {
        super(drawer);
        this.correction = correction;
        this.colorPicker = colorPicker;
        finishOnRelease = true;

        float[] points = correction.getPoints();

        float accumX = 0f;
        float accumY = 0f;
        int total = 0;

        // Walks x,y pairs; the i+1 guard drops an unpaired trailing value. Example: {0.2, 0.4,
        // 0.6, 0.8} gives total 2 and a centroid of (0.4, 0.6).
        for (int i = 0; i+1 < points.length; i+=2) {
            float x = points[i];
            float y = points[i+1];
            accumX += x;
            accumY += y;

            total++;
        }

        centerX = total > 0 ? (accumX / total) : 0.5f;
        centerY = total > 0 ? (accumY / total) : 0.5f;

        float scale;
        // The (int) cast truncates Size before scaling, and squaring then taking the square root
        // leaves the value unchanged. Example: Size 100 gives 0.5, then 0.251; a 4000x3000 bitmap
        // (diagonal 5000) at MSCALE_X 0.2 gives 0.251 * 5000 * 0.2 = 251.
        scale = (int)(correction.readFloat("crs:Size"))/200f;
        scale = (scale*scale)+0.001f;
        scale = (float) Math.pow(scale, 2);
        scale = (float) Math.pow(scale, 0.5);
        Matrix mat = drawer.getCurrentXMPMatrix();
        float[] mats = new float[9];
        mat.getValues(mats);
        scale = scale * (float) Math.sqrt(Math.pow(drawer.getXMPBitmap().getWidth(),2) + Math.pow(drawer.getXMPBitmap().getHeight(),2)) * mats[Matrix.MSCALE_X];

        // The listener uses offset as the circle's radius and millis as the square's half-side,
        // both placed near the canvas's bottom-left corner.
        final float millis = 1f / scale;
        final float offset = millis * drawer.getXMPBitmap().getWidth();
        OnDrawListener onDrawListener = armor -> {
                Paint paint = StrokeTouchHandler.createStrokePaint();
                Path path = new Path();

                path.addCircle(10, armor.getHeight()-10-offset, offset, Path.Direction.CCW);
                path.addRect(10-millis, armor.getHeight()-10-millis, 10+millis, armor.getHeight()-10+millis, Path.Direction.CW);
                armor.drawPath(path, paint);
            };
        drawer.setOnDrawListener(onDrawListener);
        drawer.invalidate();
    }

    /**
     * Maps a view-space touch through the inverse view matrix to bitmap pixels, then divides by
     * the bitmap size to get fractions of the image. Example: a touch at the image's center with
     * centroid (0.4, 0.6) stores an offset of (0.1, -0.1).
     */
    public void updateOffset(float x, float y) {
        float[] points = new float[] { x, y };

        ExtendedImageView drawer = imageView;
        Matrix mat = drawer.getCurrentXMPMatrix();
        Matrix invMat = new Matrix();
        mat.invert(invMat);
        invMat.mapPoints(points);
        for (int i = 0; i < points.length; i+=2) {
            points[i] /= drawer.getXMPBitmap().getWidth();
            points[i+1] /= drawer.getXMPBitmap().getHeight();
        }

        final float offsetX = points[0] - centerX;
        final float offsetY = points[1] - centerY;
        correction.setCloneOffsetX(offsetX);
        correction.setCloneOffsetY(offsetY);
    }

    public long lastEventTime = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                updateOffset(event.getX(), event.getY());
                imageView.invalidate();
                if (colorPicker != null) {
                    long eventTime = System.currentTimeMillis();
                    // lastEventTime only advances when a preview is actually requested, so touches
                    // closer than 50 ms to that request send nothing.
                    if (eventTime - lastEventTime > 50l) {
                        lastEventTime = eventTime;
                        // getTarget must return a Develop, or the cast throws ClassCastException.
                        Develop fragment = (Develop) colorPicker.getTarget();
                        fragment.requestPreview();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                updateOffset(event.getX(), event.getY());
                if (colorPicker != null) {
                    Develop fragment = (Develop) colorPicker.getTarget();
                    fragment.onXmpChanged(fragment.xmpSidecar, true);
                }
                // finishOnRelease is always true here, so a release places the source and ends
                // the picker.
                if (finishOnRelease) finish(); else imageView.invalidate();
                break;
        }

        return true;
    }
}
