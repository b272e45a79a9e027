/*
 * Displays a brush adjustment's bitmap mask stretched over the whole view and lets the user paint
 * into it. Each touch position is mapped to XMP space and scaled to mask pixels. A soft white
 * radial circle is then stamped onto the mask and the view redraws. strokePreview swaps the draw
 * listener for one brush-sized circle at the view centre.
 */
package com.elrelia.component.view.modules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.xmp.layers.XMPBrushAdjustmentV2;

public class BrushPreviewV2 extends LivePreview {

    public BrushPreviewV2(final ExtendedImageView v, final XMPBrushAdjustmentV2 b){
        super.setView(v);

        mask = b.getMask();

        v.setOnDrawListener(drawMask);

        v.invalidate();

        new LayerTouchListener(v){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float[] points = {event.getX(), event.getY()};
                new PointMapper(imageView).mapFromViewPointsToXMP(points);

                // Stamping happens in mask space; see drawOnMask for the scaling from the mapped
                // values.
                drawOnMask(points[0], points[1]);

                imageView.invalidate();
                return true;
            }
        };


    }

    /**
     * Installed by the constructor, this listener redraws the whole mask on every invalidate.
     */
    private final OnDrawListener drawMask = new OnDrawListener() {
        @Override
        public void draw(Canvas canvas) {
            drawBrush(canvas, mask);
        }
    };

    /**
     * Draws a single brush circle centred in the view. Its gradient has the same centre, so it
     * fades out exactly at radius size.
     */
    private final OnDrawListener drawStroke = new OnDrawListener() {
        @Override
        public void draw(Canvas canvas) {

        float centerX = imageView.getWidth() / 2;
        float centerY = imageView.getHeight() / 2;

            canvas.drawCircle(
                centerX,
                centerY,
                 size,
                 BrushPreviewV2.this.getBrushPaint(imageView.getWidth() / 2, imageView.getHeight() / 2));
        }
    };

    Bitmap mask;
    public static int MODE_ADD = 0;
    public static int MODE_REMOVE = 1;
    /**
     * The raw value 25 is used here with no DPI conversion, unlike BrushTouchListenerV2.
     */
    float size = BRUSH_WIDTH;
    float opacity = 1;
    int mode = MODE_ADD;
    private static final int BRUSH_WIDTH = 25;

    /**
     * A null source rect takes the whole bitmap, and the destination is the full canvas. A 256x256
     * mask is therefore scaled to the view's size, and bitmap filtering smooths the enlarged
     * pixels.
     */
    public static void drawBrush(Canvas canvas, Bitmap mask){
        Paint p = new Paint();
        p.setFilterBitmap(true);
        canvas.drawBitmap(mask, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), p);
    }

    /**
     * The mapped coordinate is treated as a fraction of the mask size. For example, x = 0.5 on a
     * 256-wide mask stamps at pixel 128.
     */
    private void drawOnMask(float x, float y){

        x*=mask.getWidth();
        y*=mask.getHeight();

        // The Canvas draws into the mask bitmap itself, and Android requires that bitmap to be
        // mutable here.
        Canvas canvas = new Canvas(mask);

        canvas.drawCircle(x, y, size, this.getBrushPaint(x,y));

    }

    /**
     * The shader runs from opaque white at (x, y) to fully transparent at radius size, and CLAMP
     * keeps everything beyond that radius transparent. Each stamp therefore has a soft edge that
     * fades to nothing.
     */
    public Paint getBrushPaint(float x, float y) {
        Paint paint = new Paint();

        paint.setShader(new RadialGradient(x, y, size, 0xffffffff, 0x00000000, Shader.TileMode.CLAMP));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * The draw listener is replaced, not added, so the mask stops being drawn until drawMask is
     * installed again.
     */
    public void strokePreview() {

        imageView.setOnDrawListener(drawStroke);
    }


}
