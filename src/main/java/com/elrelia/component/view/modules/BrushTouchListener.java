/*
 * Records a freehand brush stroke as a flat x,y list in view coordinates. A touch position is
 * skipped when it lies within 5 px of a stored point. A draw listener paints every stored point as
 * a translucent white circle. When the finger lifts, the whole list is mapped to XMP space, passed
 * to the onBrushData callback, and done() is called. An existing adjustment's points seed the
 * list, and its preview size replaces the default 25 dp radius.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.Debug;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;
import com.elrelia.component.xmp.layers.XMPBrushAdjustment;

import java.util.ArrayList;

public class BrushTouchListener extends LayerTouchListener{

    /**
     * Receives the XMP-space points once, on each ACTION_UP.
     */
    private final onBrushData listener;
    /**
     * Distance in view pixels below which a new touch counts as a duplicate of a stored point.
     */
    private static final float MIN_POINT_DISTANCE =  5.0f;
    /**
     * Interleaved pairs: even indices hold x and odd indices hold y, so the size is always even.
     */
    private final ArrayList<Float> viewPoints = new ArrayList<Float>();
    private static final int BRUSH_WIDTH = 25;

    public BrushTouchListener(final ExtendedImageView view, XMPBrushAdjustment b, onBrushData listener){
        super(view);
        this.listener = listener;

        final float size;

        // A new stroke uses 25 dp converted to pixels. An existing stroke keeps its own radius,
        // mapped into view space.
        if(b == null){
            size = ViewCalculation.convertDPI(imageView.getContext(), BRUSH_WIDTH);
        } else {
            applyValues(b.getPoints());
            size = new PointMapper(view).mapFromXMPSizeToView(b.getPreviewSize());
        }


        imageView.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                float[] points = getPoints();

                // Draws nothing until at least one full x,y pair exists.
                if (points == null || points.length<2) return;

                Paint paint = getBrushPaint();

                Path path = new Path();

                Debug.log("draw brush points", "num "+points.length);

                // Each pair adds one circle to a single path, so the whole stroke is drawn in one
                // drawPath call.
                for(int i = 0; i<points.length; i = i + 2){
                    path.addCircle(points[i], points[i+1], size, Path.Direction.CW);

                }

                canvas.drawPath(path, paint);

            }
        });


    }

    /**
     * The adjustment's array is mapped in place, then copied into viewPoints. A null array leaves
     * the list empty.
     */
    private void applyValues(float[] points){
        if(points == null) return;
        new PointMapper(imageView).mapFromXMPPointsToView(points);
        for(float pt:points){
            viewPoints.add(pt);
        }
        imageView.invalidate();
    }

    /**
     * Scans every stored pair, so the cost grows with stroke length. Example: with (100,100)
     * stored, a touch at (103,103) is about 4.24 away and rejected, while (103,104) is exactly 5
     * and kept.
     */
    private boolean containsPoint(float x, float y){
        for(int i = 0; i < viewPoints.size(); i = i+2){
            if(PointF.length(x - (viewPoints.get(i)), y - (viewPoints.get(i + 1))) < MIN_POINT_DISTANCE){
                return true;
            }
        }
        return false;
    }

    public static Paint getBrushPaint() {
        Paint paint = new Paint();
        final int TRANSPARENCY = 180;
        paint.setColor(Color.argb(TRANSPARENCY, 255, 255, 255));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * getPoints builds a fresh array, so mapping it to XMP leaves the view-space list untouched
     * for drawing.
     */
    private float[] getMappedPoints() {
        float[] points = getPoints();
        new PointMapper(imageView).mapFromViewPointsToXMP(points);
        return points;
    }

    private float[] getPoints() {
        float[] points = new float[viewPoints.size()];

        for(int i = 0; i < points.length; i++){
            points[i] = viewPoints.get(i);
        }
        return points;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // After reporting, execution falls through, so the lift position may still be added and a
        // redraw still requested.
        if (action == MotionEvent.ACTION_UP) {

            listener.onBrushPoints(getMappedPoints());
            done();
        }

        // Down, move and up events all add their position unless it duplicates a stored point.
        if(!containsPoint(event.getX(), event.getY())) {
            viewPoints.add(event.getX());
            viewPoints.add(event.getY());

        }

        imageView.invalidate();
        return true;

    }

    /**
     * Callback type for a finished stroke; implementations receive interleaved XMP x,y pairs.
     */
    public static abstract class onBrushData {
        abstract public void onBrushPoints(float[] points);
    }
}
