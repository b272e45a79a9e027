/*
 * Holds one spline per channel index 0 to 4 and turns them into 65536-entry float lookup tables
 * for the image filter. The constructor builds all five splines from per-channel point arrays,
 * toLookupTables asks each spline for its table in channel order, and clone gives the copy its own
 * splines so they can be edited apart from this filter.
 */
package app.curves;

import com.elrelia.component.xmp.curves.ImageFilter;

import java.util.Collections;
import java.util.Vector;

/**
 * CurveFilter uses the CurveSplines to generate lookup tables for ImageFilter.
 */
public final class CurveFilter extends ImageFilter
{
    public final CurveSpline[] splines = new CurveSpline[5];

    public CurveFilter(CurvePoint[][] points)
    {
        initSplines(points);
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        CurveFilter curveFilter = (CurveFilter) super.copy();
        int i = 0;
        do
        {
            if (i >= splines.length)
            {
                break;
            }

            CurveSpline spline = splines[i];
            if (spline != null)
            {
                // setSpline stores a new CurveSpline built from this one, so the clone holds its
                // own point objects.
                curveFilter.setSpline(spline, i);
            }

            i++;
        }
        while (true);

        return curveFilter;
    }

    public float[][] toLookupTables(boolean applyGamma)
    {
        float[][] luts = new float[5][];

        fillLookupTable(luts[0] = new float[65536], 0, applyGamma);

        fillLookupTable(luts[1] = new float[65536], 1, applyGamma);

        fillLookupTable(luts[2] = new float[65536], 2, applyGamma);

        fillLookupTable(luts[3] = new float[65536], 3, applyGamma);

        fillLookupTable(luts[4] = new float[65536], 4, applyGamma);

        return luts;
    }

    public void fillLookupTable(float[] lut, int channel, boolean applyGamma)
    {
        CurveSpline spline = splines[channel];
        if (spline == null)
        {
            return;
        }
        float[] lookupTable = spline.buildLookupTable(applyGamma);
        // Copies all 65536 entries; a null spline leaves lut as it was.
        System.arraycopy(lookupTable, 0, lut, 0, 65536);
    }

    public void initSplines(CurvePoint[][] points)
    {
        for (int i = 0; i < 5; i++)
        {
            splines[i] = new CurveSpline();

            // A missing or null channel gets the points (0,1) and (1,0), which buildLookupTable
            // turns into the identity table: input 0 gives 0 and input 1 gives 1.
            if (points == null || points.length <= i || points[i] == null)
            {
                // Add default mapping
                splines[i].addPoint(0.0F, 1.0F);
                splines[i].addPoint(1.0F, 0.0F);
            }
            else
            {
                for (int j = 0; j < points[i].length; j++)
                {
                    CurvePoint curvepoint = points[i][j];
                    Vector splinePoints = splines[i].points;
                    splinePoints.add(curvepoint);
                    // Sorting after each add keeps the points ordered by X, the order the spline
                    // sampling walks through.
                    Collections.sort(splinePoints);
                    splinePoints.indexOf(curvepoint);
                }
            }
        }
    }

    public void setSpline(CurveSpline spline, int channel)
    {
        CurveSpline curveSpline = new CurveSpline(spline);
        splines[channel] = curveSpline;
    }
}
