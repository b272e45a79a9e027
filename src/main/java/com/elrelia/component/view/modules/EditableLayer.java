/*
 * Draws a draggable handle bitmap at each control point of a mask geometry over an image view, and
 * lets the user drag the handles. Points are kept in normalizedPoints as fractions of the image
 * bitmap size. getMappedPoints scales them by the bitmap size and maps them through the view's
 * current matrix for drawing and hit testing, and setNewPoints inverts that path before storing
 * them back into xmp. setXMP and setExtendedImageView must be called before anything is drawn, and
 * setDevelop before touches or visibility changes, because both reach developer.
 */
package com.elrelia.component.view.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import c2.SortComparator;

import app.xmp.corrections.MaskGeometry;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.LongClickHandler;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.compat.MaskLayer;

import java.util.Arrays;

public class EditableLayer extends View {
    public final float hitRadius;
    public final int strokeWidth;
    public final Bitmap handleBitmap;
    public MaskGeometry xmp;
    public float[] normalizedPoints;
    public Develop developer;
    public ExtendedImageView imageView;
    public MaskLayer syncHandle;
    /**
     * Array index of the x slot of the handle being dragged, or -1 when no handle is held.
     */
    public int selectedIndex = -1;
    /**
     * Last touch position in view coordinates, read by hitTestPoint and findNearestPoint.
     */
    public float touchX;
    public float touchY;
    public CheckBox linkedCheckBox;

    public EditableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        hitRadius = e9_2.a(context, 20.0F);
        strokeWidth = e9_2.a(context, 4.0F);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editable_layer);

        setOnLongClickListener(new LongClickHandler(this, 1));
    }

    /**
     * Static bridges that let other code reach the private conversion methods.
     */
    public static float[] mappedPointsOf(EditableLayer layer) {
        return layer.getMappedPoints();
    }

    public static void setPointsOf(EditableLayer layer, float[] points) {
        layer.setNewPoints(points);
    }

    // Converts the normalized control points into view coordinates.
    private float[] getMappedPoints() {
        // Returns null until both the point array and the image view have been set; callers treat
        // null as nothing to draw or touch.
        if (normalizedPoints == null || imageView == null) return null;
        float[] points = null;
        try {
            // Works on a clone, so the stored normalized points are never scaled in place. For
            // example, (0.5, 0.25) on a 2000x1000 bitmap becomes (1000, 250) before the matrix
            // maps it onto the screen.
            points = normalizedPoints.clone();
            ExtendedImageView view = imageView;
            Matrix matrix = view.getCurrentXMPMatrix();
            for (int i = 0; i < points.length; i += 2) {
                points[i] *= view.getXMPBitmap().getWidth();
                // Guards an odd-length array, whose last x would have no matching y.
                if (i + 1 < points.length) {
                    points[i + 1] *= view.getXMPBitmap().getHeight();
                }
            }
            matrix.mapPoints(points);
        } catch (Exception ignored) {
        }
        return points;
    }

    // Converts view coordinates back into normalized control points and stores them.
    private void setNewPoints(float[] points) {
        // Needs imageView, xmp and developer to be set, and overwrites the caller's array in place
        // with normalized values.
        ExtendedImageView view = imageView;
        Matrix current = view.getCurrentXMPMatrix();
        Matrix inverse = new Matrix();
        current.invert(inverse);
        inverse.mapPoints(points);
        // Undoes the scaling in getMappedPoints: a point that maps back to (1000, 250) on a
        // 2000x1000 bitmap is stored as (0.5, 0.25).
        for (int i = 0; i < points.length; i += 2) {
            points[i] /= view.getXMPBitmap().getWidth();
            points[i + 1] /= view.getXMPBitmap().getHeight();
        }
        xmp.setControlPoints(points);
        // Reads the points back from xmp, so drawing uses exactly what the geometry stored.
        normalizedPoints = xmp.getControlPoints();
        // Re-renders the image for every move, and redraws the handles at their new places.
        developer.requestRender();
        invalidate();
    }

    // Returns the array index of the point at the given rank when sorted by distance to the last touch.
    public final int findNearestPoint(int rank) {
        float[] points = getMappedPoints();
        // Each entry is a pair of the point's x index and its distance to the last touch, so the
        // result after sorting is an even array index.
        Object[] distances = new Object[points.length / 2];
        for (int i = 0; i < points.length; i += 2) {
            float x0 = points[points.length - 2];
            float y0 = points[points.length - 2];
            if (i > 1) {
                x0 = points[i - 2];
                y0 = points[i - 1];
            }
            double distance = Math.sqrt(Math.pow(points[i] - touchX, 2) + Math.pow(points[i + 1] - touchY, 2));
            distances[i / 2] = new Object[]{i, (float) distance};
        }
        Arrays.sort(distances, new SortComparator(16));
        // rank must be below the number of points, or the lookup throws.
        int index = (int) ((Object[]) distances[rank])[0];
        return index;
    }

    public final int hitTestPoint(float[] points) {
        // The hit box is a square of half-side hitRadius / 1.5; with hitRadius 30 a touch within
        // 20 on both axes counts. The first matching point in array order wins.
        float tolerance = hitRadius / 1.5f;
        for (int i = 0; i < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            if (touchX >= x - tolerance && touchX <= x + tolerance &&
                touchY >= y - tolerance && touchY <= y + tolerance) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] points = getMappedPoints();
        if (points == null) return;
        // Rebuilt on every draw; setVisibility uses the latest one to detach its image view's draw
        // listener.
        syncHandle = xmp.createDrawer(imageView);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            Bitmap bmp = handleBitmap;
            // Centres the bitmap on the point, using integer half sizes.
            canvas.drawBitmap(bmp, x - (float) (bmp.getWidth() / 2), y - (float) (bmp.getHeight() / 2), paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float[] points = getMappedPoints();
        // The touch position is stored before the null check, so it is current even when there are
        // no points.
        touchX = event.getX();
        touchY = event.getY();
        if (points == null) return false;
        // ACTION_DOWN: the event is consumed only when a handle is hit; otherwise it reaches
        // View's own handling, which drives the long-click listener.
        if (event.getAction() == 0) {
            selectedIndex = hitTestPoint(points);
            if (selectedIndex != -1) return true;
        } else if (event.getAction() == 2 && selectedIndex != -1) {
            points[selectedIndex] = touchX;
            points[selectedIndex + 1] = touchY;
            setNewPoints(points);
            return true;
        }
        // ACTION_UP ends the drag and applies the active mask with true, whereas each move only
        // requested a render.
        if (event.getAction() == 1 && selectedIndex != -1) {
            selectedIndex = -1;
            developer.applyMask(developer.activeMask, true);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setDevelop(Develop activity) {
        developer = activity;
    }

    public void setExtendedImageView(ExtendedImageView view) {
        imageView = view;
        // Registers this layer with the image view as its sync view.
        view.setSyncView(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE detaches the draw listener and unchecks the linked box.
        if (visibility != 0) {
            MaskLayer layer = syncHandle;
            if (layer != null) {
                ((ExtendedImageView) layer.imageView).setOnDrawListener(null);
            }
            if (linkedCheckBox != null) {
                linkedCheckBox.setChecked(false);
            }
        }
        // Runs on every visibility change, so developer must already be set.
        developer.applyMask(developer.activeMask, false);
    }

    public void setXMP(MaskGeometry xmpData) {
        xmp = xmpData;
        // Takes the geometry's control points as they are, with no conversion, and redraws.
        normalizedPoints = xmpData.getControlPoints();
        invalidate();
    }
}
