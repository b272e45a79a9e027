/*
 * Lets the user drag out an ellipse on the image view. The inherited touch handling records the
 * start and current positions in view space and reports XMP-mapped points on lift. This class only
 * replaces the draw listener, so the outline shown is an ellipse inscribed in the drag rectangle.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;

public class CircularGradientTouchListener extends GradientTouchListener {

    public CircularGradientTouchListener(ExtendedImageView view, onGradientData listener) {
        super(view, listener);
        // This runs after the superclass constructor, so it replaces the line-gradient draw
        // listener installed there.
        imageView.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                if (startPoint == null || endPoint == null) return;
                Paint paint = getGradientPaint();

                float x = startPoint.x;
                float x2 = endPoint.x;

                // The corners are ordered so the rectangle is never inverted. For example, a drag
                // from (300,50) to (100,200) gives RectF(100,50,300,200).
                if(x>x2) {
                    x2 = startPoint.x;
                    x = endPoint.x;
                }

                float y = startPoint.y;
                float y2 = endPoint.y;

                if(y>y2) {
                    y2 = startPoint.y;
                    y = endPoint.y;
                }


                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(ViewCalculation.convertDPI(imageView.getContext(), 3));
                canvas.drawOval(new RectF(x,y, x2,y2), paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(ViewCalculation.convertDPI(imageView.getContext(), 2));

                canvas.drawOval(new RectF(x,y, x2,y2), paint);
            }
        });
    }

    /**
     * Returns a new stroke-only, anti-aliased paint each call, so callers can set colour and width
     * freely.
     */
    public static Paint getGradientPaint() {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
}
