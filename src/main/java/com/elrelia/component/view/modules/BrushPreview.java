/*
 * Shows a saved brush adjustment over the image view without letting the user edit it. The stroke
 * points, and the clone points when the brush has a clone, are mapped once from XMP space into
 * view space. The installed draw listener then paints each x,y pair as a circle with the mapped
 * preview radius. Both arrays are captured by the listener, so every redraw reuses the values
 * mapped here.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.layers.XMPBrushAdjustment;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;

public class BrushPreview extends LivePreview {

    public BrushPreview(final ExtendedImageView view, final XMPBrushAdjustment brush){
        super.setView(view);
        final float[] points = brush.getPoints();
        // The clone positions are fetched before the calls below map the points into view
        // coordinates.
        final float[] cloned = XMPLocalAdjustment.getClonedPoints(brush, points);

        new PointMapper(view).mapFromXMPPointsToView(points);
        new PointMapper(view).mapFromXMPPointsToView(cloned);

        // One radius is shared by every circle, the stroke and the clone alike.
        final float size = new PointMapper(view).mapFromXMPSizeToView(brush.getPreviewSize());

        view.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {

                Paint paint = BrushTouchListener.getBrushPaint();

                Path path = new Path();

                for(int i = 0; i < points.length; i = i+2){
                    path.addCircle(points[i], points[i+1], size, Path.Direction.CW);
                }

                canvas.drawPath(path, paint);

                // Clone circles are drawn after the stroke in green at alpha 180, so they sit on
                // top of it. getBrushPaint returns a new Paint, so changing its colour affects no
                // other drawing.
                if(brush.hasClone()){

                    final int CLONE_TRANSPARENCY = 180;

                    paint.setColor(Color.argb(CLONE_TRANSPARENCY, 0, 255, 0));

                    path.reset();

                    for(int i = 0; i < points.length; i = i+2){
                        path.addCircle(cloned[i], cloned[i+1], size, Path.Direction.CW);
                    }

                    canvas.drawPath(path, paint);

                }

            }
        });
        view.invalidate();
    }
}
