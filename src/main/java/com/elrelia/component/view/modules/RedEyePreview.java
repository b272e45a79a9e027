/*
 * Outlines each red-eye region as a white oval over the image. On every draw the positions are
 * read from the XMP data, mapped into view coordinates and collected into one path drawn with a 5
 * pixel stroke.
 */
package com.elrelia.component.view.modules;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.XMPSimpleInterface;

/**
 * Draw red eye preview is simple here, draw the circles
 */
public class RedEyePreview extends LivePreview {
    public RedEyePreview(ExtendedImageView iv, final XMPSimpleInterface xmp) {
        super.setView(iv);

        iv.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                float[] coords = xmp.getRedEyePositions();
                if (coords == null) return;
                // Each group of four values is left, top, right, bottom, which the mapper treats
                // as two corner points.
                new PointMapper(iv).mapFromXMPPointsToView(coords);
                Paint redEyePaint = BrushTouchListener.getBrushPaint();
                Path path = new Path();
                // Example: 0.1,0.2,0.15,0.25 on a 1000 by 800 bitmap gives the rect from 100,160
                // to 150,200 before the matrix is applied.
                for(int i=0;i<coords.length;i+=4){
                    float left = coords[i];
                    float right = coords[i+2];
                    float top = coords[i+1];
                    float bottom = coords[i+3];
                    path.addOval(new RectF(left, top, right,bottom), Path.Direction.CW);
                }
                redEyePaint.setColor(Color.WHITE);
                redEyePaint.setStyle(Paint.Style.STROKE);
                redEyePaint.setStrokeWidth(5);
                canvas.drawPath(path, redEyePaint);
            }
        });

        iv.invalidate();
    }
}
