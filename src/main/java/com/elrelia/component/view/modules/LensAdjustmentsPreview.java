/*
 * Draws a NUMBER_TILES by NUMBER_TILES grid of black lines over the image bounds while lens
 * adjustments are shown. The callback reads the image matrix on each draw, so the grid follows the
 * current zoom and pan.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;
import com.elrelia.component.xmp.layers.XMPLensAdjustments;

/**
 * Draw a grid over the image
 */
public class LensAdjustmentsPreview extends LivePreview {
    //how many tiles to support x and y
    public static int NUMBER_TILES = 10;
    public static int THICKNESS = 1;

    public LensAdjustmentsPreview(ExtendedImageView iv, XMPLensAdjustments adjustments) {
        super.setView(iv);

        iv.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(final Canvas canvas) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(ViewCalculation.convertDPI(iv.getContext(), THICKNESS));
                Matrix m = iv.getImageMatrix();
                float values[] = new float[9];
                m.getValues(values);
                // Only the scale entries (values[0], values[4]) and translation entries
                // (values[2], values[5]) are read, giving the image rectangle on screen from
                // (x1,y1) to (x2,y2).
                float x1 = values[2];
                float x2 = values[2];
                float y1 = values[5];
                float y2 = values[5];
                x2 += iv.getBitmap().getWidth() * values[0];
                y2 += iv.getBitmap().getHeight() * values[4];
                // Starts at 1 and stops before NUMBER_TILES so only the inner lines are drawn; 10
                // tiles give 9 lines. Example: width 1000, scale 0.5 and offset 20 put the first
                // line at 0.1*1000*0.5+20 = 70.
                for (int i = 1; i < NUMBER_TILES; i++) {
                    float x = (i / (float) NUMBER_TILES) * iv.getBitmap().getWidth() * values[0] + values[2];
                    canvas.drawLine(x, y1, x, y2, paint);
                }
                for (int i = 1; i < NUMBER_TILES; i++) {
                    float x = (i / (float) NUMBER_TILES) * iv.getBitmap().getHeight() * values[0] + values[5];
                    canvas.drawLine(x1, x, x2, x, paint);
                }
            }
        });

        iv.invalidate();
    }
}
