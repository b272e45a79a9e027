/*
 * Draws a saved linear gradient adjustment on each redraw. Its two editable points are fetched and
 * mapped into view space. About twenty very wide, short segments are then painted along the line
 * with alpha rising from 0. The last segment is extended far past the second point at the final
 * alpha.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.layers.XMPGradientAdjustment;

public class GradientPreview extends LivePreview {

    public GradientPreview(final ExtendedImageView iv, final XMPGradientAdjustment gradient){
        super.setView(iv);

        iv.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {

                // The points are fetched and mapped again on every draw, so changes to the
                // adjustment show on the next invalidate.
                float[] points = gradient.getEditablePoints();
                new PointMapper(iv).mapFromXMPPointsToView(points);

                Paint paint = new Paint();
                // x2 and y2 start at zero so they are defined after the loop, which is where the
                // extension begins.
                float x, y, x2 = 0, y2 = 0;

                float x3 = points[0];
                float x4 = points[2];

                float y3 = points[1];
                float y4 = points[3];

                // far end of the line, extended well beyond the second point
                float endX = x3 + ((x4 - x3) * GradientTouchListener.END_FACTOR);
                float endY = y3 + ((y4 - y3) * GradientTouchListener.END_FACTOR);

                // A 50000 px stroke is far wider than the view, so each segment fills a band
                // perpendicular to the line.
                paint.setStrokeWidth(GradientTouchListener.LINE_WIDTH);

                // The step is 0.05, so alpha is 180 × i: 0 on the first band and about 171 on the
                // last.
                for(float i = 0; i < 1 ; i = i +.05f){
                    x = x3+((x4 - x3)*i);
                    x2 = x3+((x4 - x3)*(i+.05f));
                    y = y3+((y4 - y3)*i);
                    y2 = y3+((y4 - y3)*(i+.05f));
                    paint.setColor(Color.argb((int)(GradientTouchListener.TRANSPARENCY*i), 255, 255, 255));
                    canvas.drawLine(x, y, x2, y2, paint);
                }
                // The region beyond the second point keeps the last band's alpha out to 200 times
                // the point-to-point distance.
                canvas.drawLine(x2, y2, endX, endY, paint);
            }
        });

        iv.invalidate();

    }
}
