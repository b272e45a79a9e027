/*
 * Records a freehand brush stroke as view-pixel points and hands it on when the finger lifts. It
 * starts empty, or from an existing BrushCorrection's points mapped onto the screen with a size
 * derived from crs:Size. On release the points become fractions of the image and the size a
 * fraction of the on-screen image diagonal, both passed to listener.a before the handler finishes.
 */
package image.tools;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.s9_2;
import com.elrelia.component.view.ExtendedImageView;

import java.util.ArrayList;

import app.xmp.corrections.BrushCorrection;
import recyclerview.animation.AdapterState;

public final class StrokeTouchHandler extends ExtendedImageViewTouchHandler {
    public final s9_2 listener;
    public final ArrayList<Float> points;
    /**
     * Brush size in view pixels; on release it is divided by the on-screen image diagonal.
     */
    public final float scaleFactor;

    public StrokeTouchHandler(ExtendedImageView view, BrushCorrection from, s9_2 listener) {
        super(view);
        this.points = new ArrayList<>();
        this.listener = listener;
        if (from == null) {
            this.scaleFactor = e9_2.a(view.getContext(), 25f);
        } else {
            float[] floatPoints = from.getPoints();

            Matrix mat = view.getCurrentXMPMatrix();
            // Reverses the release conversion: fractions are scaled to bitmap pixels, then mapped
            // through the view matrix to view pixels.
            for (int i = 0; i < floatPoints.length; i+=2) {
                floatPoints[i] *= view.getXMPBitmap().getWidth();
                if (i + 1 < floatPoints.length) floatPoints[i+1] *= view.getXMPBitmap().getHeight();
            }
            mat.mapPoints(floatPoints);

            for (float f : floatPoints) points.add(f);
            view.invalidate();

            float brushSize;
            // Size 100 gives 0.5, then (0.25 + 0.001) squared and square-rooted is 0.251; a
            // 4000x3000 bitmap (diagonal 5000) at MSCALE_X 0.2 yields 251 pixels.
            brushSize = (int)(from.readFloat("crs:Size"))/200f;
            brushSize = (float) Math.pow(brushSize*brushSize + 0.001f, 2);
            brushSize = (float) Math.pow(brushSize, 0.5);
            Matrix torh = view.getCurrentXMPMatrix();
            float[] torhs = new float[9];
            torh.getValues(torhs);
            brushSize = brushSize * (float) Math.sqrt(Math.pow(view.getXMPBitmap().getWidth(),2) + Math.pow(view.getXMPBitmap().getHeight(),2)) * torhs[Matrix.MSCALE_X];
            scaleFactor = brushSize;
        }

        imageView.setOnDrawListener(new AdapterState(this,13));
    }

    public static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.argb(180, 255, 255, 255));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    public void addPoint(float x, float y) {
        // Rejects a point within 5 view pixels of any stored point, not only the last, so
        // retracing earlier parts of the stroke adds nothing; each call scans the whole stroke.
        for (int i = 0; i < this.points.size(); i+=2) {
            float dist = PointF.length(x - this.points.get(i), y - this.points.get(i + 1));
            if (dist < 5) return; // Don't add points that are too close together
        }
        this.points.add(x);
        this.points.add(y);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Ignore palm touches (tool type 5)
        if (event.getToolType(0) == 5) return true;

        // Add all intermediate points in a batch of motions.
        for (int i = 0; i < event.getHistorySize(); i++)
            addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
        // Add the most recent point in the batch.
        addPoint(event.getX(), event.getY());

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: { break; }

            case MotionEvent.ACTION_UP: {
                float[] points = new float[this.points.size()];
                for (int i = 0; i < points.length; i++) points[i] = this.points.get(i);

                Matrix mat = this.imageView.getCurrentXMPMatrix();
                Matrix torp = new Matrix();
                mat.invert(torp);
                torp.mapPoints(points);
                for (int i = 0; i < points.length; i+=2) {
                    points[i] /= imageView.getXMPBitmap().getWidth();
                    points[i+1] /= imageView.getXMPBitmap().getHeight();
                }

                float brushSize;

                Matrix torh = imageView.getCurrentXMPMatrix();
                float[] torhs = new float[9];
                torh.getValues(torhs);
                brushSize = torhs[Matrix.MSCALE_X] * (float) Math.sqrt(Math.pow(imageView.getXMPBitmap().getWidth(), 2) + Math.pow(imageView.getXMPBitmap().getHeight(), 2));

                // Converts the pixel size to a fraction of the on-screen diagonal, giving 0
                // instead of infinity when the diagonal is zero. Continuing the example, 251 /
                // (5000 * 0.2) returns 0.251.
                if (brushSize != 0) brushSize = this.scaleFactor / brushSize; else brushSize = 0;

                this.listener.a(points, brushSize);

                finish();
            } break;
        }

        this.imageView.invalidate();

        return true;
    }
}
