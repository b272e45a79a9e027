/*
 * Turns a tap and a drag on the curve view into edits of the current spline. applyPixels has to
 * run first: it derives an input level from the sampled color for the current channel, then finds
 * or inserts a point there and keeps its index. setThreshold then moves that point, and reset
 * reports the end and refreshes the view.
 */
package app.curves;

import android.graphics.Color;

import com.elrelia.component.xmp.curves.ImageCurves;

import java.util.Collections;

import editor.CurveController;

import app.ui.GestureHandler;

/**
 * CurveTouchHandler controls the position of nodes and controls on curves.
 */
public final class CurveTouchHandler extends GestureHandler
{
    public final CurveController controller;
    public int pointIndex;
    public float value;
    public float offset;

    public CurveTouchHandler(CurveController curveController)
    {
        this.controller = curveController;
    }

    @Override
    public final void setThreshold(float dragX)
    {
        // Drags add up in offset, the point's Y; setPoint clamps it to 0..1 and keeps X at the
        // sampled level.
        offset += dragX;
        ((ImageCurves) controller.view).getCurrentSpline().setPoint(value, offset, pointIndex);
        ImageCurves curves = (ImageCurves) controller.view;
        curves.notifyListener(true, true);
        curves.invalidate();
    }

    @Override
    public final void reset()
    {
        ((ImageCurves) controller.view).notifyListener(true, false);
        controller.updateView(true);
    }

    @Override
    public final void applyPixels(int aiColors[], int nearestColor, float offsetX, float offsetY)
    {
        if (aiColors == null)
        {
            return;
        }

        ImageCurves curves = (ImageCurves) controller.view;

        if (curves.getChannel() == 0)
        {
            value = ImageCurves.averageChannel(nearestColor);
        }
        else if (curves.getChannel() == 1)
        {
            // Channels 1 to 3 read entries 0 to 2 of aiColors.
            value = aiColors[0];
        }
        else if (curves.getChannel() == 2)
        {
            value = aiColors[1];
        }
        else if (curves.getChannel() == 3)
        {
            value = aiColors[2];
        }
        else if (curves.getChannel() == 4)
        {
            // Sums each component's distance from the average, divides by 255 and caps at 1; e.g.
            // a sum of 300 gives 1.18, capped to 1, so value 255.
            int gray = ImageCurves.averageChannel(nearestColor);
            int redDiff = Math.abs(Color.red(nearestColor) - gray);
            int greenDiff = redDiff + Math.abs(Color.green(nearestColor) - gray);
            int tot = greenDiff + Math.abs(Color.blue(nearestColor) - gray);
            float per = ((float) tot / 255f);
            per = per > 1f ? 1f : per;
            value = (int) (255f * per);
        }

        value /= 255f;
        // The point (v, 1-v) lies on the diagonal, which the lookup table maps from input v to
        // output v.
        offset = 1f - value;
        pointIndex = curves.findPointIndex(value, offset, true);

        // No existing point at this position: insert a new one
        if (pointIndex == -1)
        {
            CurvePoint pointNew = new CurvePoint(value, offset);
            CurveSpline spline = curves.getCurrentSpline();
            spline.points.add(pointNew);
            Collections.sort(spline.points);
            // Sorting can move the new point, so its index is looked up after the sort.
            pointIndex = spline.points.indexOf(pointNew);
        }

        curves.invalidate();
    }
}
