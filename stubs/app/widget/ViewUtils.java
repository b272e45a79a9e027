package app.widget;

import android.view.View;

/** Stand-in for Material's ViewUtils. */
public final class ViewUtils {
    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
