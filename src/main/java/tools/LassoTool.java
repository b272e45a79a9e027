/*
 * Collects touch positions as a freehand closed outline over an ExtendedImageView, draws it
 * through the view's draw listener while the finger moves, and on release passes the listener the
 * outline mapped into fractions of the image. onTouch appends every batched and current position
 * to the shared points list as alternating view x,y values, and the draw callback reads that same
 * list on each redraw that invalidate triggers. On ACTION_UP the points go through the inverse of
 * the view's current matrix and are divided by the bitmap size. The result is then delivered and
 * the handler finishes.
 */
package tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.OnDrawListener;

import java.util.ArrayList;

import image.tools.ExtendedImageViewTouchHandler;

/**
 * Draws a lasso (a closed freehand outline) over the image view. On release it hands the listener
 * the outline as x,y pairs normalised to the image.
 */
public final class LassoTool extends ExtendedImageViewTouchHandler {

    /** Receives a finished lasso outline. */
    public interface Listener {
        void a(float[] points);
    }

    public final Listener listener;
    /**
     * Flat list of alternating x then y values, so its size is always even and each point's x sits
     * at an even index.
     */
    public final ArrayList<Float> points = new ArrayList<>();

    public LassoTool(ExtendedImageView view, Listener listener) {
        super(view);
        this.listener = listener;
        view.setOnDrawListener(new OnDrawListener() {
            @Override
            public void draw(Canvas canvas) {
                // Fewer than four values is fewer than two points, which cannot make a line, so
                // nothing is drawn.
                if (points.size() < 4) {
                    return;
                }
                Path path = new Path();
                path.moveTo(points.get(0), points.get(1));
                for (int i = 2; i < points.size(); i += 2) {
                    path.lineTo(points.get(i), points.get(i + 1));
                }
                path.close();
                Paint paint = new Paint();
                paint.setColor(Color.argb(180, 255, 255, 255));
                paint.setStyle(Paint.Style.STROKE);
                // Stroke width follows the canvas height, e.g. 2.5 pixels on a 640-pixel-tall
                // canvas, so the line looks the same at any view size.
                paint.setStrokeWidth(canvas.getHeight() / 256f);
                paint.setAntiAlias(true);
                canvas.drawPath(path, paint);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Historical samples come first, so the positions batched into this event stay in time
        // order ahead of its current position.
        for (int i = 0; i < event.getHistorySize(); i++) {
            points.add(event.getHistoricalX(i));
            points.add(event.getHistoricalY(i));
        }
        points.add(event.getX());
        points.add(event.getY());

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // view coordinates to bitmap pixels, then to 0..1 fractions of the image
            float[] outline = new float[points.size()];
            for (int i = 0; i < outline.length; i++) {
                outline[i] = points.get(i);
            }
            Matrix inverse = new Matrix();
            // Inverting the matrix that takes bitmap pixels to the view turns the view coordinates
            // back into bitmap pixels; mapPoints rewrites the array in place, pair by pair.
            imageView.getCurrentXMPMatrix().invert(inverse);
            inverse.mapPoints(outline);
            for (int i = 0; i < outline.length; i += 2) {
                // Dividing by the bitmap size gives fractions, e.g. x 300 on a 1200-pixel-wide
                // bitmap becomes 0.25; points outside the image fall below 0 or above 1.
                outline[i] /= imageView.getXMPBitmap().getWidth();
                outline[i + 1] /= imageView.getXMPBitmap().getHeight();
            }
            listener.a(outline);
            finish();
        }
        imageView.invalidate();
        return true;
    }
}
