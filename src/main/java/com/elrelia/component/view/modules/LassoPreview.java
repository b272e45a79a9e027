/*
 * Draws a stored lasso outline on top of an ExtendedImageView. The constructor installs a draw
 * callback and invalidates the view so it runs at once. On every draw the lasso's points and clone
 * points are read again, mapped from XMP to view coordinates with PointMapper, and joined as an
 * open polyline.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elrelia.component.Debug;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;
import com.elrelia.component.xmp.layers.XMPLassoAdjustment;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;

/**
 * Draw the Lasso over the image
 */
public class LassoPreview extends LivePreview {
    public LassoPreview(ExtendedImageView iv, XMPLassoAdjustment lasso) {
        super.setView(iv);
        final float size = ViewCalculation.convertDPI(iv.getContext(), 2);
        iv.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                float[] points = lasso.getPoints();
                float[] clonedPoints = XMPLocalAdjustment.getClonedPoints(lasso, points);

                new PointMapper(iv).mapFromXMPPointsToView(points);
                new PointMapper(iv).mapFromXMPPointsToView(clonedPoints);

                if (points != null && points.length >= 2) {
                    Paint paint = new Paint();
                    paint.setStrokeWidth(size);
                    paint.setAntiAlias(true);
                    Paint blackPaint = new Paint(paint);
                    blackPaint.setColor(Color.argb(180, 0, 0, 0));
                    blackPaint.setStrokeWidth(size + 2);
                    Debug.log("draw lasso points", "num " + points.length);
                    // Each step joins point i/2 to the next one, so n points give n-1 segments and
                    // the path is never closed; 3 points (6 floats) draw segments at i=0 and i=2.
                    for (int i = 0; i < points.length - 2; i += 2) {
                        // Reset on every step because the clone line below turns the shared paint
                        // green.
                        paint.setColor(Color.argb(180, 255, 255, 255));

                        // The wider translucent black line goes first, so the white line on top
                        // keeps a dark edge on any background.
                        canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], blackPaint);
                        canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
                        if (lasso.hasClone()) {
                            paint.setColor(Color.GREEN);
                            // Uses the same index as the lasso, so clonedPoints must hold at least
                            // as many values as points.
                            canvas.drawLine(clonedPoints[i], clonedPoints[i + 1], clonedPoints[i + 2], clonedPoints[i + 3], paint);
                        }
                    }
                }
            }
        });

        iv.invalidate();
    }
}
