/*
 * A draw listener that outlines a radial correction. Each draw creates a fresh anti-aliased stroke
 * paint and draws the oval of rect twice, wider in black and then narrower in white on top. When
 * the correction reports a clone offset, cloneRect is also drawn in green at the narrower width.
 * All state comes from the constructor, and the view is used only for its context when sizing the
 * strokes.
 */
package render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.OnDrawListener;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;

import app.xmp.corrections.CircularGradientCorrection;

/**
 * Draws a radial correction over the image: its oval as a white line with a dark edge, and the
 * clone-source oval in green when the correction has a clone offset. Both rects are already in
 * view coordinates.
 */
public final class CircleOverlayListener implements OnDrawListener {
    public final ExtendedImageView view;
    public final RectF rect;
    public final CircularGradientCorrection correction;
    public final RectF cloneRect;
    /** Passed through by the caller (false from the develop drawer); no drawing depends on it. */
    public final boolean flag;

    public CircleOverlayListener(ExtendedImageView view, RectF rect, CircularGradientCorrection correction, RectF cloneRect, boolean flag) {
        this.view = view;
        this.rect = rect;
        this.correction = correction;
        this.cloneRect = cloneRect;
        this.flag = flag;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp black oval under a 2 dp white one keeps the line visible on any image.
        paint.setStrokeWidth(e9_2.a(view.getContext(), 3));
        paint.setColor(Color.BLACK);
        // The black pass has to come first so the white line lands on top of it, leaving only a
        // dark rim on each side.
        canvas.drawOval(rect, paint);
        paint.setStrokeWidth(e9_2.a(view.getContext(), 2));
        paint.setColor(Color.WHITE);
        canvas.drawOval(rect, paint);
        if (correction.hasCloneOffset()) {
            // Keeps the narrower stroke width from the white pass; only the colour changes.
            paint.setColor(Color.GREEN);
            // cloneRect is read only inside this branch, so it matters only when hasCloneOffset is
            // true.
            canvas.drawOval(cloneRect, paint);
        }
    }
}
