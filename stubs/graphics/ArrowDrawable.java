package graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for androidx.appcompat.graphics.drawable.DrawerArrowDrawable:
 * three bars that turn into an arrow as progress goes from 0 (closed) to 1 (open); mirrored
 * points the arrow the other way.
 */
public class ArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    public boolean mirrored;
    private float progress;

    public ArrowDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // The colour is fixed white here, and there is no setColor as DrawerArrowDrawable has.
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float h = 9 * density;
        float g = 5 * density;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float p = progress;
        canvas.save();
        if (mirrored) {
            canvas.scale(-1, 1, cx, cy);
        }
        canvas.drawLine(cx - h, cy, cx + h, cy, paint);
        // The outer bars move from the hamburger lines to the two strokes of an arrow head.
        canvas.drawLine(cx - h, cy - g + g * p, cx + h - h * p, cy - g - (h - g) * p, paint);
        canvas.drawLine(cx - h, cy + g - g * p, cx + h - h * p, cy + g + (h - g) * p, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (24 * density);
    }
}
