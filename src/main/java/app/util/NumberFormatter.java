/*
 * Static string and arithmetic helpers with no state; the class cannot be instantiated.
 */
package app.util;

/** Small number and key helpers shared by the app's classes. */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    /** prefix followed by index, e.g. clipboard3. */
    public static String withIndex(int index, String prefix) {
        return prefix + index;
    }

    /** from + (to − from)·factor: the point factor times as far along the line from → to. */
    public static float scaleOffset(float to, float from, int factor, float origin) {
        // Computes (to − from)·factor + origin: to 5, from 2, factor 3 and origin 1 give 10.
        return (to - from) * factor + origin;
    }

    /** The four parts joined, e.g. "%d ", "MB", "/%d ", "MB" give "%d MB/%d MB". */
    public static String format(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
