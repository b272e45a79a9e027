/*
 * Records a freehand lasso while it holds the image view's touch handling. Each touch position is
 * kept in view coordinates as interleaved x,y floats, thinned by a minimum distance, and drawn as
 * a live outlined polyline. When the finger lifts, the points are mapped to XMP coordinates and
 * handed to the callback, and done() restores the previous touch listener.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.Debug;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;

import java.util.ArrayList;

/**
 * Lasso touch handling (draw the lines over the image, add the points and invalidate the view)
 */
public class LassoTouchListener extends LayerTouchListener {
    //min length between the points
    private static final float MIN_POINT_DISTANCE = 25;

    /**
     * Interleaved x,y pairs in view pixels: even indexes are x, odd indexes are y.
     */
    private final ArrayList<Float> viewPoints = new ArrayList<>();

    private final onLassoData listener;

    public LassoTouchListener(ExtendedImageView view, onLassoData listener) {
        super(view);
        this.listener = listener;
        final float size = ViewCalculation.convertDPI(imageView.getContext(), 2);
        imageView.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                float[] points = getPoints();
                if (points == null || points.length < 2) return;
                Paint paint = new Paint();
                paint.setColor(Color.argb(180, 255, 255, 255));
                paint.setStrokeWidth(size);
                paint.setAntiAlias(true);
                Paint blackPaint = new Paint(paint);
                blackPaint.setColor(Color.argb(180, 0, 0, 0));
                blackPaint.setStrokeWidth(size + 2);
                Debug.log("draw lasso points", "num " + points.length);
                for (int i = 0; i < points.length - 2; i += 2) {
                    canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], blackPaint);
                    canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
                }
            }
        });

    }

    /**
     * Only decides whether the point is far enough away; onTouch does the adding. Example: last
     * point (100,100) and new point (115,120) give a length of 25, which is not above 25, so the
     * point is dropped.
     */
    private boolean addPoint(float x, float y) {
        //the first point is always accepted
        if (viewPoints.size() < 2) return true;
        int size = viewPoints.size();
        //accept only when the distance to the last point is longer than MIN_POINT_DISTANCE
        return PointF.length(x - viewPoints.get(size - 2), y - viewPoints.get(size - 1)) > MIN_POINT_DISTANCE;
    }

    /**
     * Mapping runs in place on the fresh array built by getPoints, so viewPoints stays in view
     * coordinates.
     */
    private float[] getMappedPoints() {
        float[] points = getPoints();
        new PointMapper(imageView).mapFromViewPointsToXMP(points);
        return points;
    }

    private float[] getPoints() {
        float[] points = new float[viewPoints.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = viewPoints.get(i);
        }
        return points;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The callback gets values relative to the XMP bitmap size (x divided by width, y by
            // height), not view pixels.
            listener.onLassoPoints(getMappedPoints());

            done();
        }
        if (addPoint(event.getX(), event.getY())) {
            viewPoints.add(event.getX());
            viewPoints.add(event.getY());
        }
        // Redraws so the draw callback shows the line including any newly kept point.
        imageView.invalidate();
        return true;
    }

    public static abstract class onLassoData {
        public abstract void onLassoPoints(float[] points);
    }
}
