/*
 * Models one channel's curve as control points ordered by X, joined by a natural cubic spline.
 * computeTangents solves for the spline's second-derivative weights, which buildLookupTable uses
 * to sample the curve into a 65536-entry table and draw uses to sample it in pixels. Stored Y is
 * inverted, so each table entry is 1 minus the curve's Y. The static drawable, point size and line
 * width are shared by all instances and are read by draw.
 */
package app.curves;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elrelia.component.xmp.curves.ImageCurves;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * CurveSpline holds a set of CurvePoints that map to a continuous spline function.
 */
public final class CurveSpline
{
    public final Paint paint = new Paint();
    /**
     * draw centers this on each point of a selected spline, so it has to be set before a selected
     * spline is drawn.
     */
    public static BitmapDrawable pointDrawable;
    public static int pointSize;
    public static int lineWidth;
    /**
     * CurvePoint objects; code that adds to this list sorts it by X afterwards.
     */
    public final Vector points = new Vector();
    public CurvePoint selectedPoint = null;

    public static int channelColor(int channel)
    {
        // Channels 1, 2 and 3 get distinct colors, channel 3 through the return after the switch;
        // any other channel, 0 included, gets -1.
        switch (channel)
        {
            default:
                return -1;
            case 1:
                return -65536;
            case 2:
                return -16711936;
            case 3:
        }
        return -16776961;
    }

    public CurveSpline()
    {
    }

    /**
     * Copies each point and points selectedPoint at the copy of the other spline's selected point,
     * matched by identity; with no match it stays null.
     */
    public CurveSpline(CurveSpline other)
    {
        int i = 0;
        while (i < other.points.size())
        {
            CurvePoint sourcePoint = (CurvePoint) other.points.elementAt(i);
            CurvePoint copiedPoint = new CurvePoint(sourcePoint);
            this.points.add(copiedPoint);
            if (other.selectedPoint == sourcePoint)
            {
                this.selectedPoint = copiedPoint;
            }
            i += 1;
        }
        Collections.sort(this.points);
    }

    public final void addPoint(float x, float y)
    {
        CurvePoint point = new CurvePoint(x, y);
        this.points.add(point);
        Collections.sort(this.points);
        this.points.indexOf(point);
    }

    public final float[] buildLookupTable(boolean applyGamma)
    {
        // Entry i stands for input i/65536, so index 16384 is input 0.25.
        float[] table = new float[65536];
        CurvePoint[] curvePoints = new CurvePoint[points.size()];
        for (int i = 0; i < points.size(); i++)
        {
            // The gamma is applied to a copy, so the stored points stay as they are.
            CurvePoint curvepoint = new CurvePoint((CurvePoint) points.get(i));
            if (applyGamma)
            {
                // With gamma, X becomes x^1.5 and 1-y becomes (1-y)^1.5; e.g. X 0.25 becomes
                // 0.125, while the values 0 and 1 stay put.
                curvepoint.posX = (float) Math.pow(curvepoint.posX, 1.5d);
                curvepoint.posY = (float) (1.0d - Math.pow(1.0f - curvepoint.posY, 1.5d));
            }
            curvePoints[i] = new CurvePoint(curvepoint.posX, curvepoint.posY);
        }
        double[] tangents = computeTangents(curvePoints);
        int i;
        int j;
        // The spline part spans the first point's X times 65536 up to the last point's X times
        // 65536, with X 1.0 mapped to 65536 so the table end is covered; e.g. points at X 0.25 and
        // 0.75 give indices 16384 to 49152.
        if (curvePoints[0].posX == 0.0f)
        {
            i = 0;
        }
        else
        {
            i = (int) (65536.0f * curvePoints[0].posX);
        }
        if (curvePoints[(-1 + curvePoints.length)].posX == 1.0f)
        {
            j = 65536;
        }
        else
        {
            j = (int) (65536.0f * curvePoints[(-1 + curvePoints.length)].posX);
        }
        int k = 0;
        // Before the first point every entry is 1 minus the first Y, and from the last point
        // onward 1 minus the last Y.
        while (k < i)
        {
            table[k] = (1.0f - curvePoints[0].posY);
            k += 1;
        }
        k = j;
        while (k < 65536)
        {
            table[k] = (1.0f - curvePoints[(-1 + curvePoints.length)].posY);
            k += 1;
        }
        while ((i < j) && (i < 65536))
        {
            if (i >= 0)
            {
                double position = i / 65536.0d;
                int segment = 0;
                // Use the last segment that contains the position
                for (k = 0; k < curvePoints.length - 1; k++)
                {
                    if ((position >= curvePoints[k].posX) && (position <= curvePoints[(k + 1)].posX))
                    {
                        segment = k;
                    }
                }
                double startX = curvePoints[segment].posX;
                double endX = curvePoints[(segment + 1)].posX;
                double startY = curvePoints[segment].posY;
                double endY = curvePoints[(segment + 1)].posY;
                if (position <= endX)
                {
                    double width = endX - startX;
                    double t = (position - startX) / width;
                    double u = 1.0d - t;
                    // The linear blend of startY and endY plus curvature terms weighted by (u³-u)
                    // and (t³-t) and scaled by width²/6; both weights are 0 at t 0 and t 1, so the
                    // curve passes through its points.
                    double value = ((u * u * u - u) * tangents[segment] + (t * t * t - t) * tangents[(segment + 1)])
                            * (width * width / 6.0d) + (u * startY + endY * t);
                    // Clamping to 0..1 before the inversion keeps every spline entry in 0..1.
                    if (value > 1.0d)
                    {
                        value = 1.0d;
                    }
                    if (value < 0.0d)
                    {
                        value = 0.0d;
                    }
                    table[i] = (float) (1.0d - value);
                }
                else
                {
                    // Taken only when no segment matched and the position lies past segment 0's
                    // end; the entry then uses that end point's Y.
                    table[i] = (1.0f - curvePoints[(segment + 1)].posY);
                }
            }
            i += 1;
        }

        return table;
    }

    /**
     * Solves the tridiagonal system for the natural cubic spline's second derivatives at each
     * point, with both end values fixed at 0. Returns null for fewer than two points.
     */
    public static double[] computeTangents(CurvePoint[] curvePoints)
    {
        if (curvePoints.length < 2)
        {
            return null;
        }
        double[][] matrix = new double[curvePoints.length][3];
        double[] rhs = new double[curvePoints.length];
        double[] result = new double[curvePoints.length];
        // The first and last rows hold just 1 on the diagonal with a zero right side, which forces
        // the end values to 0.
        matrix[0][1] = 1.0d;
        matrix[(-1 + matrix.length)][1] = 1.0d;
        int i = 1;
        for (; i < curvePoints.length - 1; i += 1)
        {
            float x = curvePoints[i].posX;
            float prevX = curvePoints[(i - 1)].posX;
            double dxPrev = x - prevX;
            float nextX = curvePoints[(i + 1)].posX;
            float nextY = curvePoints[(i + 1)].posY;
            float y = curvePoints[i].posY;
            double dxNext = nextX - x;
            double dyPrev = y - curvePoints[(i - 1)].posY;
            // Row i weights the unknowns at i-1, i and i+1 by dxPrev/6, (nextX-prevX)/3 and
            // dxNext/6, and sets that sum equal to the change in slope across point i.
            matrix[i][0] = ((1.0d / 6.0d) * dxPrev);
            matrix[i][1] = ((1.0d / 3.0d) * (nextX - prevX));
            matrix[i][2] = ((1.0d / 6.0d) * dxNext);
            rhs[i] = ((nextY - y) / dxNext - dyPrev / dxPrev);
        }

        // Forward elimination: subtracting a multiple of the row above clears each sub-diagonal
        // entry.
        i = 1;
        while (i < matrix.length)
        {
            double factor = matrix[i][0] / matrix[(i - 1)][1];
            matrix[i][1] -= factor * matrix[(i - 1)][2];
            rhs[i] -= factor * rhs[(i - 1)];
            i += 1;
        }

        // Back substitution from the last row upward, each value using the one solved just after
        // it.
        result[(-1 + curvePoints.length)] = (rhs[(-1 + rhs.length)] / matrix[(-1 + matrix.length)][1]);

        i = -2 + curvePoints.length;
        while (i >= 0)
        {
            double rhsValue = rhs[i];
            double upper = matrix[i][2];
            double nextResult = result[(i + 1)];
            double diagonal = matrix[i][1];
            result[i] = ((rhsValue - upper * nextResult) / diagonal);
            i -= 1;
        }

        return result;
    }

    public final void draw(Canvas canvas, int channel, int imageWidth, int imageHeight,
            boolean selected, boolean displayGrid)
    {
        if (points.size() < 2)
        {
            return;
        }

        // The plot starts 14 pixels plus half a point in from the left and half a point down, and
        // both sizes shrink by pointSize plus 28; e.g. width 400 with pointSize 20 gives a
        // 352-pixel plot starting at X 24.
        int curveStart = 14 + (pointSize / 2);
        int curveTopOffset = pointSize / 2;
        int curveImageWidth = (imageWidth - pointSize - 28);
        int curveImageHeight = (imageHeight - pointSize - 28);

        CurvePoint[] curvePoints = new CurvePoint[points.size()];
        CurvePoint curvePoint;
        for (int i = 0; i < points.size(); i++)
        {
            curvePoint = (CurvePoint) points.get(i);
            // Scaling to pixels before computeTangents solves the spline in pixel units, the same
            // units as the 20-pixel sampling steps below.
            curvePoints[i] = new CurvePoint(curvePoint.posX * curveImageWidth,
                    curvePoint.posY * curveImageHeight);
        }

        double[] pointTangents = computeTangents(curvePoints);
        ArrayList splineList = new ArrayList();
        // drawLines takes four floats per segment, so the list opens a segment at the left edge at
        // the first point's Y.
        splineList.add(Float.valueOf(0f));
        splineList.add(Float.valueOf(curvePoints[0].posY));

        for (int i = 0; i < curvePoints.length - 1; i++)
        {
            CurvePoint curvePointStart = curvePoints[i];
            CurvePoint curvePointStartNext = curvePoints[(i + 1)];

            double curvePointStartX = curvePointStart.posX;
            double curvePointNextStartX = curvePointStartNext.posX;
            double curvePointStartY = curvePointStart.posY;
            double curvePointNextStartY = curvePointStartNext.posY;

            // Each sample is added twice, so it ends one segment and starts the next.
            for (double lineX = curvePointStartX; lineX < curvePointNextStartX; lineX += 20.0d)
            {
                double segmentWidth = curvePointNextStartX - curvePointStartX;
                double t = (lineX - curvePointStartX) / segmentWidth;
                double u = 1.0d - t;
                double lineY = ((u * u * u - u) * pointTangents[i] + (t * t * t - t) * pointTangents[(i + 1)])
                        * (segmentWidth * segmentWidth / 6.0d)
                        + (u * curvePointStartY + t * curvePointNextStartY);
                double maxY = curveImageHeight;
                if (lineY > maxY)
                {
                    lineY = maxY;
                }
                double clampedY = 0.0d;
                if (!(lineY < 0.0d))
                {
                    clampedY = lineY;
                }
                float pointX = (float) lineX;
                splineList.add(Float.valueOf(pointX));
                float pointY = (float) clampedY;
                splineList.add(Float.valueOf(pointY));
                splineList.add(Float.valueOf(pointX));
                splineList.add(Float.valueOf(pointY));
            }
        }

        // Closes the open segment at the final point, then adds a flat segment from it to the
        // right edge, so the list length stays a multiple of four.
        curvePoint = curvePoints[(-1 + curvePoints.length)];
        splineList.add(Float.valueOf(curvePoint.posX));
        splineList.add(Float.valueOf(curvePoint.posY));
        splineList.add(Float.valueOf(curvePoint.posX));
        splineList.add(Float.valueOf(curvePoint.posY));
        splineList.add(Float.valueOf(curveImageWidth));
        splineList.add(Float.valueOf(curvePoint.posY));
        canvas.save();
        // Translating into the plot area lets everything below use plot coordinates until restore.
        canvas.translate(curveStart, curveTopOffset);
        if (displayGrid)
        {
            paint.setARGB(128, 150, 150, 150);
            paint.setStrokeWidth(1.0F);
            paint.setARGB(255, 100, 100, 100);
            paint.setStrokeWidth(2.0F);
            // A reference diagonal from bottom-left to top-right, then lines at each third and the
            // frame.
            canvas.drawLine(0.0F, curveImageHeight, curveImageWidth, 0.0F, paint);
            paint.setARGB(128, 200, 200, 200);
            paint.setStrokeWidth(4.0F);
            float y0Third = curveImageHeight / 3f;
            float widthThird = curveImageWidth / 3f;
            for (int j = 1; j < 3; j++)
            {
                canvas.drawLine(0.0F, j * y0Third, curveImageWidth, j * y0Third, paint);
                canvas.drawLine(j * widthThird, 0.0F, j * widthThird, curveImageHeight, paint);
            }

            canvas.drawLine(0.0F, 0.0F, 0.0F, curveImageHeight, paint);
            canvas.drawLine(curveImageWidth, 0.0F, curveImageWidth, curveImageHeight, paint);
            canvas.drawLine(0.0F, 0.0F, curveImageWidth, 0.0F, paint);
            canvas.drawLine(0.0F, curveImageHeight, curveImageWidth, curveImageHeight, paint);
        }
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = lineWidth;
        if (selected)
        {
            // A selected curve is 1.5 times wider, e.g. lineWidth 4 becomes 6.
            strokeWidth = (int) (strokeWidth * 1.5D);
        }
        // The curve is drawn twice: a black stroke 2 pixels wider first, then the colored stroke
        // on top, leaving a dark outline.
        linePaint.setStrokeWidth(strokeWidth + 2);
        linePaint.setColor(Color.BLACK);
        float[] lineCoords = new float[splineList.size()];
        int k = 0;
        while (k < lineCoords.length)
        {
            lineCoords[k] = ((Float) splineList.get(k)).floatValue();
            k += 1;
        }
        canvas.drawLines(lineCoords, linePaint);
        linePaint.setStrokeWidth(strokeWidth);
        // channel is passed straight to setColor, so it has to be a color value such as
        // channelColor returns.
        linePaint.setColor(channel);
        canvas.drawLines(lineCoords, linePaint);
        if (selected)
        {
            int i = 0;
            while (i < points.size())
            {
                CurvePoint point = curvePoints[i];
                float pointX = point.posX;
                float pointY = point.posY;
                Drawable drawable = pointDrawable;
                int size = pointSize;
                int halfSize = size / 2;
                int left = (int) pointX - halfSize;
                int top = (int) pointY - halfSize;
                // The bounds are a pointSize square centered on the point's pixel position.
                drawable.setBounds(left, top, left + size, size + top);
                drawable.draw(canvas);
                i += 1;
            }
        }
        canvas.restore();
    }

    public final void setPoint(float x, float y, int index)
    {
        if ((index < 0) || (index > points.size() - 1))
        {
            return;
        }
        // Both coordinates are clamped to 0..1, e.g. (1.3, -0.2) becomes (1, 0).
        float lowX = x;
        if (x < 0.0F)
        {
            lowX = 0.0F;
        }
        float newX = lowX;
        if (lowX > 1.0F)
        {
            newX = 1.0F;
        }
        float lowY = y;
        if (y < 0.0F)
        {
            lowY = 0.0F;
        }
        float newY = lowY;
        if (lowY > 1.0F)
        {
            newY = 1.0F;
        }
        CurvePoint point = (CurvePoint) points.elementAt(index);
        point.posX = newX;
        point.posY = newY;
        selectedPoint = point;
    }
}
