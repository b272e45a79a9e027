/*
 * Two stateless static helpers that read the current resources.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

/** View sizes: {@code a} turns dp into pixels, {@code b} tells a phone (mobile) layout. */
public final class e9_2 {
    /**
     * Scales dp by the display density and rounds to the nearest pixel. For example, 10 dp at
     * density 1.5 gives 15, and 16 dp at 2.625 gives 42.
     */
    public static int a(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A screen whose smallest side is under 600 dp gets the phone layout. */
    public static boolean b(Activity activity) {
        // The comparison is strict, so a smallest width of exactly 600 dp does not count as a
        // phone.
        return activity.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
