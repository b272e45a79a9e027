/*
 * Maps a lasso's normalised points to view coordinates on every draw and strokes them as an open
 * polyline. Each segment is drawn twice, first with a wider translucent dark paint and then with a
 * translucent white paint on top, which gives an outlined line. When the lasso reports a clone
 * offset, the shifted copy of the points is drawn in green over the same segments.
 */
package com.google.android.gms.internal.ads;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.OnDrawListener;

import app.xmp.corrections.LassoCorrection;
import app.xmp.corrections.LocalCorrection;

/**
 * Two roles in one class. A camera from the lens database (no-argument constructor): a is its
 * crop factor, b its model name, c its lens mount. And the drawer of a lasso correction: the lasso
 * line white with a dark edge, and the line moved by the clone offset in green when the lasso has
 * one. The points are stored normalised to the bitmap and are mapped to the view on every draw,
 * so the lasso follows zoom and pan.
 */
public final class ig0 implements OnDrawListener {
    public float a;
    public Object b;
    public Object c;
    public LassoCorrection lasso;
    public ExtendedImageView view;
    public float strokeWidth;

    public ig0() {
    }

    public ig0(LassoCorrection lasso, ExtendedImageView view, float strokeWidth) {
        this.lasso = lasso;
        this.view = view;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Works in place on the array it is given. x values are scaled by the bitmap width and y
     * values by its height, then the view's current matrix takes bitmap pixels to view pixels. For
     * example, (0.5, 0.25) on a 4000 by 3000 bitmap becomes (2000, 750) before the matrix is
     * applied.
     */
    private void toView(float[] points) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] *= view.getXMPBitmap().getWidth();
            points[i + 1] *= view.getXMPBitmap().getHeight();
        }
        Matrix matrix = view.getCurrentXMPMatrix();
        matrix.mapPoints(points);
    }

    @Override
    public void draw(Canvas canvas) {
        float[] points = lasso.getPoints();
        if (points == null || points.length < 4) return;
        // The shifted copy is taken before toView runs, because toView overwrites the points array
        // and this call must see the normalised values.
        float[] cloned = LocalCorrection.translatePoints(lasso, points);
        toView(points);
        toView(cloned);
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // Copied before the white colour is set, so it keeps the width and anti-aliasing. Its
        // width then grows by two, which leaves a one-unit dark rim on each side of the white
        // line.
        Paint dark = new Paint(paint);
        dark.setColor(Color.argb(180, 0, 0, 0));
        dark.setStrokeWidth(strokeWidth + 2);
        paint.setColor(Color.argb(180, 255, 255, 255));
        Paint clone = new Paint(paint);
        clone.setColor(Color.GREEN);
        boolean hasClone = lasso.hasCloneOffset();
        // Each step joins one point to the next. The last point is not joined back to the first,
        // and fewer than two points were already rejected above.
        for (int i = 0; i < points.length - 3; i += 2) {
            canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], dark);
            canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
            if (hasClone) {
                canvas.drawLine(cloned[i], cloned[i + 1], cloned[i + 2], cloned[i + 3], clone);
            }
        }
    }
}
