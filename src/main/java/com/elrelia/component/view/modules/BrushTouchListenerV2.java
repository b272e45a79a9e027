/*
 * Lets the user paint into a brush adjustment's bitmap mask. The mask is either the adjustment's
 * own or a new blank 256x256 one when none is given. Every touch is mapped to XMP space, scaled to
 * mask pixels and stamped as a radial white circle. The draw listener reuses
 * BrushPreviewV2.drawBrush to show the mask stretched across the view.
 */
package com.elrelia.component.view.modules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.ViewCalculation;
import com.elrelia.component.xmp.layers.XMPBrushAdjustmentV2;

public class BrushTouchListenerV2 extends LayerTouchListener{


    private static final float MIN_POINT_DISTANCE =  5.0f;
    private static final int BRUSH_WIDTH = 25;

    Bitmap mask;

    public static int MODE_ADD = 0;
    public static int MODE_REMOVE = 1;
    float size;
    float opacity = 1;
    int mode = MODE_ADD;

    public BrushTouchListenerV2(ExtendedImageView view, XMPBrushAdjustmentV2 b){
        super(view);

        // The radius is 25 dp in view pixels, but it is applied unchanged in mask-pixel space when
        // stamping.
        size = ViewCalculation.convertDPI(imageView.getContext(), BRUSH_WIDTH);

        if(b == null){
            // A new ARGB_8888 bitmap starts fully transparent, so an unpainted mask shows nothing.
            mask = Bitmap.createBitmap(256,256, Bitmap.Config.ARGB_8888);
        } else {
            mask = b.getMask();
        }



        imageView.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                BrushPreviewV2.drawBrush(canvas, mask);
            }
        });


    }

    /**
     * Converts the mapped fraction to mask pixels, as BrushPreviewV2 does. For example, y = 0.25
     * on a 256-tall mask gives 64.
     */
    private void drawOnMask(float x, float y){

        x*=mask.getWidth();
        y*=mask.getHeight();

        Canvas canvas = new Canvas(mask);

        canvas.drawCircle(x, y, size, this.getBrushPaint(x,y));

    }

    /**
     * Fades from opaque white at the centre to transparent at radius size; CLAMP keeps the area
     * beyond transparent.
     */
    public Paint getBrushPaint(float x, float y) {
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(x, y, size, 0xffffffff, 0x00000000, Shader.TileMode.CLAMP));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    public void previewStroke() {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // done() is called first, and the lift position is still stamped onto the mask below.
        if (action == MotionEvent.ACTION_UP) {

            done();
        }

        float[] points = {event.getX(), event.getY()};

        new PointMapper(imageView).mapFromViewPointsToXMP(points);

        drawOnMask(points[0], points[1]);

        imageView.invalidate();
        return true;

    }
}
