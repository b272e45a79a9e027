/*
 * Draws a saved circular adjustment's ellipse over the image view, plus its clone in green when it
 * has one. Both rectangles are mapped from XMP to view coordinates once at construction. The draw
 * listener captures them and reuses them on each redraw.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;
import com.elrelia.component.xmp.layers.XMPCircularAdjustment;

import psd.util.Matrix;

public class CircularGradientPreview extends LivePreview {

    public CircularGradientPreview(final ExtendedImageView iv, XMPCircularAdjustment circular) {
        super.setView(iv);

        // The flag passed to getPosition selects which bounds are returned, and the result is then
        // mapped to view space below.
        final RectF rect = circular.getPosition(true);
        final RectF clone = circular.getClonePosition();

        // The rectangles are mapped in place, so the draw listener sees only view coordinates.
        new PointMapper(iv).mapFromXMPPointsToView(rect);
        new PointMapper(iv).mapFromXMPPointsToView(clone);

        iv.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {


                Paint paint = CircularGradientTouchListener.getGradientPaint();

                // A 3 dp black pass followed by a 2 dp white pass over it gives a white ring with
                // a thin dark edge.
                paint.setStrokeWidth(ViewCalculation.convertDPI(iv.getContext(), 3));
                paint.setColor(Color.BLACK);
                canvas.drawOval(rect, paint);

                paint.setStrokeWidth(ViewCalculation.convertDPI(iv.getContext(), 2));
                paint.setColor(Color.WHITE);
                Matrix matrix = new Matrix();
                canvas.drawOval(rect, paint);

                if (circular.hasClone()) {

                    // The clone is drawn with the 2 dp width still set from the white pass.
                    paint.setColor(Color.GREEN);

                    canvas.drawOval(clone, paint);
                }

            }
        });

        iv.invalidate();

    }
}
