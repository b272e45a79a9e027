/*
 * Captures a linear gradient drag. Touch-down fixes the start, and every event moves the end. Both
 * are kept in view space for drawing and in XMP space for the result. Drawing paints banded white
 * stripes that grow more opaque from start to end, with the final opacity extended beyond the end.
 * Lifting the finger reports the XMP start and end points to the callback and calls done().
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.view.ExtendedImageView;

public class GradientTouchListener extends LayerTouchListener{

    /**
     * Maximum band alpha; it is also read by GradientPreview.
     */
    public static final int TRANSPARENCY = 180;
    /**
     * start and end hold XMP coordinates for the callback. startPoint and endPoint hold raw view
     * coordinates for drawing.
     */
    private PointF start;
    private PointF end;
    private final onGradientData listener;
    private View.OnTouchListener oldListener;

    /**
     * Stroke width in pixels, wide enough for each band to span the whole view across the line.
     */
    public static final int LINE_WIDTH = 50000;
    /**
     * Multiplier on the start-to-end vector that places the far end of the final, fully faded
     * band.
     */
    public static final int END_FACTOR = 200;

    protected PointF startPoint;
    protected PointF endPoint;

    public GradientTouchListener(ExtendedImageView view, onGradientData listener){
        super(view);
        this.listener = listener;

        imageView.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                // Nothing is drawn before the first touch-down sets both points.
                if(startPoint == null || endPoint == null) return;

                Paint paint = new Paint();

                float x = 0, y = 0, x2 = 0, y2 = 0;
                // far end of the line, extended well beyond the touch end point
                float endX = startPoint.x + ((endPoint.x - startPoint.x) * END_FACTOR);
                float endY = startPoint.y + ((endPoint.y - startPoint.y) * END_FACTOR);

                paint.setStrokeWidth(LINE_WIDTH);

                for(float i = 0; i < 1 ; i = i +.05f){

                    x = startPoint.x+((endPoint.x - startPoint.x)*i);
                    x2 = startPoint.x+((endPoint.x - startPoint.x)*(i+.05f));
                    y = startPoint.y+((endPoint.y - startPoint.y)*i);
                    y2 = startPoint.y+((endPoint.y - startPoint.y)*(i+.05f));
                    paint.setColor(Color.argb((int)(TRANSPARENCY*i), 255, 255, 255));
                    canvas.drawLine(x, y, x2, y2, paint);

                }
                canvas.drawLine(x2, y2, endX, endY, paint);
            }
        });


    }

    /**
     * The array is mapped in place to XMP space, and its first pair is returned.
     */
    private PointF mapGradientPoint(float[] points){

        new PointMapper(imageView).mapFromViewPointsToXMP(points);

        return new PointF(points[0], points[1]);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only down and up are special. The down position becomes the fixed start, and the up
        // position is reported together with that start.
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                startPoint = new PointF(event.getX(), event.getY());
                start = mapGradientPoint(new float[]{event.getX(), event.getY()});
                break;

            case MotionEvent.ACTION_UP:
                end = mapGradientPoint(new float[]{event.getX(), event.getY()});
                listener.onGradientPoints(start, end);
                done();
                break;
        }

        // Runs for every action, including down, so immediately after a touch the start and end
        // coincide.
        endPoint = new PointF(event.getX(), event.getY());
        imageView.invalidate();
        return true;
    }



/**
 * Callback for a finished drag; both points are in XMP coordinates.
 */
public static abstract class onGradientData {
    abstract public void onGradientPoints(PointF start, PointF end);
}
}
