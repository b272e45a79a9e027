/*
 * Converts interleaved x,y points, rectangles and sizes between view pixels and XMP coordinates,
 * which are fractions of the XMP bitmap's width and height. Each call reads the view's current XMP
 * matrix, and the array and rectangle methods overwrite their argument in place.
 */
package com.elrelia.component.view.modules;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Can map points to XMP coordinates / view coordinates
 */
public class PointMapper {
    private final ExtendedImageView imageView;

    public PointMapper(ExtendedImageView imageView) {
        this.imageView = imageView;
    }

    public void mapFromViewPointsToXMP(float[] points) {
        Matrix m = imageView.getCurrentXMPMatrix();
        //Matrix from view matrix to image matrix;
        Matrix inverse = new Matrix();
        m.invert(inverse);
        inverse.mapPoints(points);
        // Assumes an even length. Example: on a bitmap 2000 pixels wide, x 500 becomes 0.25.
        for (int i = 0; i < points.length; i += 2) {
            points[i] = points[i] / imageView.getXMPBitmap().getWidth();
            points[i + 1] = points[i + 1] / imageView.getXMPBitmap().getHeight();
        }
    }

    public void mapFromXMPPointsToView(RectF rect) {
        Matrix m = imageView.getCurrentXMPMatrix();
        rect.left = rect.left * imageView.getXMPBitmap().getWidth();
        rect.right = rect.right * imageView.getXMPBitmap().getWidth();
        rect.top = rect.top * imageView.getXMPBitmap().getHeight();
        rect.bottom = rect.bottom * imageView.getXMPBitmap().getHeight();

        m.mapRect(rect);
    }

    public void mapFromXMPPointsToView(float[] points) {
        Matrix m = imageView.getCurrentXMPMatrix();
        for (int i = 0; i < points.length; i += 2) {
            points[i] = points[i] * imageView.getXMPBitmap().getWidth();
            // Guards an odd-length array: the trailing x is scaled but has no y.
            if (i + 1 < points.length) {
                points[i + 1] = points[i + 1] * imageView.getXMPBitmap().getHeight();
            }
        }
        m.mapPoints(points);
    }

    /**
     * size is a fraction of the bitmap diagonal. Example: a 3000 by 4000 bitmap has a diagonal of
     * 5000, so size 0.01 at scale 0.2 gives 0.01*5000*0.2 = 10 pixels; only the x scale is used.
     */
    public float mapFromXMPSizeToView(float size) {
        Matrix m = imageView.getCurrentXMPMatrix();
        float[] values = new float[9];
        m.getValues(values);
        float maxR = (float) Math.sqrt(
                Math.pow(imageView.getXMPBitmap().getWidth(), 2)
                        + Math.pow(imageView.getXMPBitmap().getHeight(), 2)
        );
        return size * maxR * values[Matrix.MSCALE_X];
    }
}
