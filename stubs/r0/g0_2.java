package r0;

import android.view.View;

/** Stand-in for androidx.core.view.ViewCompat, handed on to the framework's View. */
public final class g0_2 {
    /** setElevation */
    public static void s(View view, float elevation) {
        view.setElevation(elevation);
    }

    /** setOnApplyWindowInsetsListener */
    public static void u(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
