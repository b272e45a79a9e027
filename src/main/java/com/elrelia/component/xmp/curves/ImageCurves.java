/*
 * Curve editor that keeps point splines for channel indices 0 to 4 in a CurveFilter, draws the
 * selected spline over per-channel histograms, and edits its points by touch. Touches are clamped
 * and normalized to 0..1 inside a margin of half the point size. A press away from existing points
 * adds a point, dragging moves it, dragging past a neighbour deletes it, and release ends the
 * gesture. Each change calls the CurveApplier listener, with duringDrag true while moving and
 * false on release. resetSplines sets static CurveSpline drawing values shared by every instance.
 */
package com.elrelia.component.xmp.curves;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.curves.CurveApplier;
import app.curves.CurveFilter;
import app.curves.CurvePoint;
import app.curves.CurveSpline;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.activity.Develop;
import com.tssystems.photomate3.R;

import java.util.Collections;
import java.util.Vector;

public class ImageCurves extends View {

    public static final int INITIAL_CHANNEL = 0;

    public final Paint paint = new Paint();
    public final CurveFilter splines = new CurveFilter((CurvePoint[][]) null);
    public final int[] redHistogram = new int[256];
    public final int[] greenHistogram = new int[256];
    public final int[] blueHistogram = new int[256];
    public final int[] lumaHistogram = new int[256];
    public final Path curvePath = new Path();
    public int channel = 0;
    public CurveApplier listener;
    /**
     * Set once the current gesture has created a point; findPointIndex then returns the closest
     * index instead of -1.
     */
    public boolean newPointAdded = false;
    /**
     * Set after a drag deletes a point; later events of that gesture are ignored until release.
     */
    public boolean pointRemoved = false;
    public CurvePoint selectedPoint = null;
    public int selectedIndex = -1;
    /**
     * True between the first touch event and release; hides the histograms and border while
     * dragging.
     */
    public boolean touching = false;
    /**
     * Colour that the brightness channel (index 4) uses for its histogram and border.
     */
    public int averageColor;

    public ImageCurves(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resetSplines(null, false);
    }

    public ImageCurves(Develop activity) {
        super(activity);
        resetSplines(null, false);
    }

    public static void drawGradientBorder(Canvas canvas, int colorFrom, int colorTo) {
        // Draws two 14-pixel strips: one along the bottom whose gradient runs along x from
        // colorFrom to colorTo, and one down the left side whose gradient runs along y from
        // colorTo at the top to colorFrom at the bottom. Both strips are inset 14 pixels at each
        // end.
        int right = canvas.getWidth() - 28;
        int bottom = canvas.getHeight() - 28;

        LinearGradient verticalGradient = new LinearGradient(14, 0, right, 0, colorFrom, colorTo, Shader.TileMode.CLAMP);
        LinearGradient horizontalGradient = new LinearGradient(0, 14, 0, bottom, colorTo, colorFrom, Shader.TileMode.CLAMP);

        Paint paint = new Paint();

        paint.setShader(verticalGradient);
        canvas.drawRect(new Rect(14, canvas.getHeight() - 14, right, canvas.getHeight()), paint);

        paint.setShader(horizontalGradient);
        canvas.drawRect(new Rect(0, 14, 14, bottom), paint);
    }

    public static int averageChannel(int color) {
        // Integer mean of the three channels; (200, 100, 0) gives 100.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    private String getFilterName() {
        return "Curves";
    }

    public final void drawHistogram(Canvas canvas, int[] histogram, int colorTop, int colorBottom) {
        int maxValue = 0;
        int length = histogram.length;
        for (int i = 0; i < length; i++) {
            if (histogram[i] > maxValue) {
                maxValue = histogram[i];
            }
        }
        // Plot area inside the point-size margin and the 14-pixel border strips; a 600-pixel-wide
        // view with pointSize 30 gives width 542 and bars about 2.12 pixels wide.
        float width = (this.getWidth() - CurveSpline.pointSize) - 28;
        float height = this.getHeight() - (CurveSpline.pointSize / 2f) - 28;
        float leftOffset = 14 + (CurveSpline.pointSize / 2f);
        float barWidth = width / (float) length;
        // Scales the tallest bin to 30% of the plot height.
        float scale = 0.3f * height / (float) maxValue;
        Paint linePaint = new Paint();
        linePaint.setShader(new LinearGradient(0.0f, -width, width, 0.0f, colorTop, colorBottom, Shader.TileMode.CLAMP));
        linePaint.setStrokeWidth(6);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        Path path = this.curvePath;
        path.reset();
        path.moveTo(leftOffset, height);
        float prevX = 0.0f;
        float prevY = 0.0f;
        boolean started = false;
        for (int i = 0; i < length; i++) {
            float x = leftOffset + barWidth * (float) i;
            float barHeight = histogram[i] * scale;
            // Empty bins add no vertex, so the outline runs straight across them to the next
            // non-empty bin.
            if (barHeight != 0.0f) {
                // Averages this bar with the previous non-empty one to smooth the outline; bars of
                // 40 and 60 put the vertex 50 pixels above the baseline.
                float y = height - (prevY + barHeight) / 2.0f;
                if (!started) {
                    path.lineTo(x, height);
                    started = true;
                }
                path.lineTo(x, y);
                prevX = x;
                prevY = barHeight;
            }
        }
        // Drops back to the baseline and closes along it, so the fill is a closed area.
        path.lineTo(prevX, height);
        path.lineTo(width, height);
        path.close();
        // Filled with SCREEN blending so overlapping channel histograms lighten each other, then
        // traced again with a thin grey outline.
        canvas.drawPath(path, linePaint);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setARGB(255, 200, 200, 200);
        canvas.drawPath(path, linePaint);
    }

    public final CurveSpline splineAt(int index) {
        return this.splines.splines[index];
    }

    // Returns the index of the closest point, or -1 when a new point may be added here.
    public final int findPointIndex(float x, float y, boolean isVertical) {
        // The current spline must hold at least one point; distances are measured in normalized
        // units.
        CurveSpline spline = splineAt(this.channel);
        Vector points = spline.points;
        int closestIndex = 0;
        double minDistance = Math.sqrt(Math.pow(((CurvePoint) points.elementAt(0)).posX - x, 2.0d) + Math.pow(((CurvePoint) points.elementAt(0)).posY - y, 2.0d));
        // In vertical mode only the horizontal gap counts.
        if (isVertical) {
            minDistance = Math.sqrt(Math.pow(((CurvePoint) points.elementAt(0)).posX - x, 2.0d));
        }
        for (int i = 1; i < points.size(); i++) {
            float px = ((CurvePoint) points.elementAt(i)).posX;
            float py = ((CurvePoint) points.elementAt(i)).posY;
            double distance = Math.sqrt(Math.pow(px - x, 2.0d) + Math.pow(py - y, 2.0d));
            if (isVertical) {
                distance = Math.sqrt(Math.pow(px - x, 2.0d));
            }
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = i;
            }
        }
        // The distance is turned into rough pixels by the view width; in a 500-pixel view a gap of
        // 0.1 is 50, below 100, so the closest point is picked instead of adding one.
        boolean exceedsThreshold = getWidth() * minDistance > 100.0d;
        if (isVertical) {
            exceedsThreshold = minDistance * ((double) getWidth()) > 30.0d;
        }
        // A new point is allowed only when none was added in this gesture, the touch is far enough
        // from every point, and the spline has fewer than 10 points.
        if (this.newPointAdded || !exceedsThreshold || points.size() >= 10) {
            return closestIndex;
        }
        return -1;
    }

    public final void resetSplines(CurvePoint[][] points, boolean isUserInteraction) {
        CurveSpline.pointDrawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.circle));
        // These static values are shared by every CurveSpline and every instance of this view.
        CurveSpline.pointSize = 30;
        CurveSpline.lineWidth = 2;
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                if (points[i] != null) {
                    for (int j = 0; j < points[i].length; j++) {
                    }
                }
            }
        }
        this.splines.initSplines(points);
        // Constructors and setSplines pass false, so loading points never calls the listener.
        notifyListener(isUserInteraction, false);
    }

    public final void notifyListener(boolean isUserInteraction, boolean duringDrag) {
        // Does nothing unless the change came from the user and a listener is set.
        if (isUserInteraction && this.listener != null) {
            this.listener.apply(this, duringDrag);
        }
    }

    public int getChannel() {
        return this.channel;
    }

    public CurveSpline getCurrentSpline() {
        return this.splines.splines[this.channel];
    }

    public float[][] getCurves() {
        // Builds a separate filter from all five splines and returns its lookup tables.
        CurveFilter filter = new CurveFilter((CurvePoint[][]) null);
        filter.setSpline(splineAt(0), 0);
        filter.setSpline(splineAt(1), 1);
        filter.setSpline(splineAt(2), 2);
        filter.setSpline(splineAt(3), 3);
        filter.setSpline(splineAt(4), 4);
        return filter.toLookupTables(false);
    }

    public CurvePoint[][] getPoints() {
        // Each channel's points pass through the CurvePoint copy constructor into a new array, one
        // array per channel.
        CurvePoint[][] result = new CurvePoint[5][];
        for (int i = 0; i < result.length; i++) {
            Vector points = splineAt(i).points;
            int size = points.size();
            CurvePoint[] pointArray = new CurvePoint[size];
            for (int j = 0; j < pointArray.length; j++) {
                CurvePoint original = (CurvePoint) points.elementAt(j);
                pointArray[j] = new CurvePoint(original);
            }
            result[i] = pointArray;
        }
        return result;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setAntiAlias(true);
        if (this.splines == null) {
            return;
        }
        if (!this.touching) {
            // Channel 0 stacks the red, green and blue histograms; channels 1 to 3 show only their
            // own.
            if (this.channel == 0 || this.channel == 1) {
                drawHistogram(canvas, this.redHistogram, -16777216, -65536);
            }
            if (this.channel == 0 || this.channel == 2) {
                drawHistogram(canvas, this.greenHistogram, -16777216, -16711936);
            }
            if (this.channel == 0 || this.channel == 3) {
                drawHistogram(canvas, this.blueHistogram, -16777216, -16776961);
            }
            if (this.channel == 4) {
                drawHistogram(canvas, this.lumaHistogram, -7829368, this.averageColor);
                drawGradientBorder(canvas, -7829368, this.averageColor);
            } else {
                drawGradientBorder(canvas, -16777216, CurveSpline.channelColor(this.channel));
            }
        }
        // In channel 0 the curves of channels 1 to 3 are drawn as well, behind the current one.
        if (this.channel == 0) {
            for (int i = 0; i < 4; i++) {
                CurveSpline spline = splineAt(i);
                if (i != this.channel) {
                    Vector points = spline.points;
                    // Skip channels that still hold only the default two end points.
                    if (points.size() > 2 || points.size() < 2 ||
                        ((CurvePoint) points.elementAt(0)).posX != 0.0f ||
                        ((CurvePoint) points.elementAt(0)).posY != 1.0f ||
                        ((CurvePoint) points.elementAt(1)).posX != 1.0f ||
                        ((CurvePoint) points.elementAt(1)).posY != 0.0f) {
                        spline.draw(canvas, CurveSpline.channelColor(i), this.getWidth(), this.getHeight(), false, !this.touching);
                    }
                }
            }
        }
        CurveSpline current = splineAt(this.channel);
        // Drawn last so the current curve lies on top, with the selected flag set to true.
        current.draw(canvas, CurveSpline.channelColor(this.channel), this.getWidth(), this.getHeight(), true, !this.touching);
    }

    @Override
    public final synchronized boolean onTouchEvent(MotionEvent event) {
        float margin;
        float x = event.getX();
        float y = event.getY();
        // Integer half of pointSize; with 30 the margin is 15.
        margin = CurveSpline.pointSize / 2;
        if (x < margin) x = margin;
        if (x > this.getWidth() - margin) x = this.getWidth() - margin;
        if (y < margin) y = margin;
        if (y > this.getHeight() - margin) y = this.getHeight() - margin;
        // Clamping keeps fx and fy within 0..1, and the view must be wider and taller than two
        // margins. With width 330 and x 165, fx is 150 / 300 = 0.5; fy grows downward.
        float fx = (x - margin) / (this.getWidth() - 2 * margin);
        float fy = (y - margin) / (this.getHeight() - 2 * margin);
        // Release or cancel clears the selection and notifies with duringDrag false; redrawing
        // brings the histograms back.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.selectedPoint = null;
            this.selectedIndex = -1;
            this.notifyListener(true, false);
            this.newPointAdded = false;
            if (this.pointRemoved) {
                this.pointRemoved = false;
            }
            this.touching = false;
            invalidate();
            return true;
        }
        this.touching = true;
        if (this.pointRemoved) {
            return true;
        }
        if (this.splines == null) {
            return true;
        }
        CurveSpline spline = splineAt(this.channel);
        int index = this.selectedIndex;
        CurvePoint selected = this.selectedPoint;
        // The first event of a gesture chooses the point: either the closest existing one or a
        // newly inserted one.
        if (selected == null) {
            index = findPointIndex(fx, fy, false);
            if (index == -1) {
                selected = new CurvePoint(fx, fy);
                this.selectedPoint = selected;
                Vector pts = spline.points;
                pts.add(selected);
                // Re-sorting after the insert keeps the list ordered, and indexOf finds the new
                // point's index.
                Collections.sort(pts);
                index = pts.indexOf(selected);
                this.newPointAdded = true;
            } else {
                selected = (CurvePoint) spline.points.elementAt(index);
                this.selectedPoint = selected;
            }
            this.selectedIndex = index;
        }
        Vector pts = spline.points;
        // A point dragged past one of its neighbours is removed.
        boolean crossed = false;
        // Checks whether the drag reaches any point before the selected one; neighbours at 0.2 and
        // 0.6 with a drag to 0.65 count as crossing.
        for (int i = 0; i < index; i++) {
            if (((CurvePoint) pts.elementAt(i)).posX >= fx) {
                crossed = true;
                break;
            }
        }
        if (!crossed) {
            for (int i = index + 1; i < pts.size(); i++) {
                if (((CurvePoint) pts.elementAt(i)).posX <= fx) {
                    crossed = true;
                    break;
                }
            }
        }
        if (!crossed) {
            spline.setPoint(fx, fy, index);
            notifyListener(true, true);
            invalidate();
            return true;
        }
        // Deletes only while more than two points remain, so a spline keeps at least two;
        // pointRemoved then freezes the gesture.
        if (index != -1 && spline.points.size() > 2) {
            Vector pts2 = spline.points;
            pts2.remove(index);
            Collections.sort(pts2);
            this.pointRemoved = true;
        }
        notifyListener(true, true);
        invalidate();
        return true;
    }

    public void setAverageColor(int color) {
        this.averageColor = color;
    }

    public void setChannel(int channelIndex) {
        // The index is used directly to index the splines, with no range check.
        this.channel = channelIndex;
        invalidate();
    }

    public void setHistogramBitmap(Bitmap bitmap) {
        // Histograms are counted on the bitmap returned by scaleBitmapCompletePixels, not on the
        // original.
        Bitmap scaled = BitmapOperations.scaleBitmapCompletePixels(bitmap, 1200000, 2);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int i = 0;
        // All four arrays share the same 256 length, so one loop clears them all.
        while (i < this.redHistogram.length) {
            this.redHistogram[i] = 0;
            this.greenHistogram[i] = 0;
            this.blueHistogram[i] = 0;
            this.lumaHistogram[i] = 0;
            i++;
        }
        for (int p = 0; p < pixelCount; p++) {
            int red = Color.red(pixels[p]);
            int green = Color.green(pixels[p]);
            int blue = Color.blue(pixels[p]);
            int avg = averageChannel(pixels[p]);
            this.redHistogram[red]++;
            this.greenHistogram[green]++;
            this.blueHistogram[blue]++;
            // The fourth histogram counts the distance from grey: (50, 50, 50) falls in bin 0, and
            // (255, 0, 0) sums to 340, is clamped to 1 and falls in bin 255.
            int deviation = Math.abs(red - avg) + Math.abs(green - avg) + Math.abs(blue - avg);
            float luminance = deviation / 255.0f;
            if (luminance > 1.0f) luminance = 1.0f;
            this.lumaHistogram[(int) (luminance * 255.0f)]++;
        }
    }

    public void setListener(CurveApplier listener) {
        this.listener = listener;
    }

    public void setSplines(CurvePoint[][] points) {
        // Replaces every spline without notifying the listener.
        this.resetSplines(points, false);
    }
}
