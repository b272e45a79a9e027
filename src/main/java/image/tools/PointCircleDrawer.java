/*
 * Outlines a brush stroke by drawing one circle of the given radius at every x,y pair in points,
 * using the translucent white stroke paint. When the correction has a clone offset it draws the
 * same circles in translucent green at the matching positions of mappedPoints, which must then
 * hold at least as many values as points. Coordinates are drawn as given, with no mapping here.
 */
package image.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.xmp.corrections.BrushCorrection;
import com.elrelia.component.view.modules.OnDrawListener;

public final class PointCircleDrawer implements OnDrawListener {

    public final float[] points;
    public final float radius;
    public final BrushCorrection cropModel;
    public final float[] mappedPoints;

    public PointCircleDrawer(float[] points, float radius, BrushCorrection cropModel, float[] mappedPoints) {
        this.points = points;
        this.radius = radius;
        this.cropModel = cropModel;
        this.mappedPoints = mappedPoints;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = StrokeTouchHandler.createStrokePaint();

        // Draw the actual brush shape
        Path path = new Path();
        for (int i = 0; i < points.length; i += 2)
            path.addCircle(points[i], points[i + 1], radius, Path.Direction.CW);
        canvas.drawPath(path, paint);

        if (cropModel.hasCloneOffset()) {
            // Draw the source clone shape
            paint.setColor(Color.argb(180, 0, 255, 0));
            // Clears the white circles so only the source circles are drawn in green.
            path.reset();
            for (int i = 0; i < points.length; i += 2)
                path.addCircle(mappedPoints[i], mappedPoints[i + 1], radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
