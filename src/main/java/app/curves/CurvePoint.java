/*
 * Stores one normalized curve point as mutable X and Y and orders points by X alone.
 */
package app.curves;

/**
 * CurvePoint holds a single point on a spline.
 */
public final class CurvePoint implements Comparable
{
    public float posX;
    public float posY;

    public CurvePoint(float x, float y)
    {
        posX = x;
        posY = y;
    }

    public CurvePoint(CurvePoint curvepoint)
    {
        posX = curvepoint.posX;
        posY = curvepoint.posY;
    }

    /**
     * Joins all coordinates with semicolons, e.g. (0.5,0.25) and (1,0) give "0.5;0.25;1.0;0.0"; a
     * null or empty array gives an empty string.
     */
    public static String pointsToString(CurvePoint points[])
    {
        String s = "";
        if (points == null)
        {
            return s;
        }
        for (int i = 0; i < points.length; i++)
        {
            CurvePoint curvepoint = points[i];

            if (!s.equals(""))
            {
                s = s.concat(";");
            }
            s = new StringBuilder(s)
                    .append(curvepoint.posX)
                    .append(";")
                    .append(curvepoint.posY)
                    .toString();
        }

        return s;
    }

    @Override
    public int compareTo(Object obj)
    {
        CurvePoint curvepoint = (CurvePoint) obj;
        // Points with equal X compare as equal whatever their Y, and Collections.sort then keeps
        // them in insertion order.
        if (curvepoint.posX < posX)
        {
            return 1;
        }

        return curvepoint.posX > posX ? -1 : 0;
    }
}
