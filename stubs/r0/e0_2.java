package r0;

import android.view.View;

/** Stand-in for androidx.core.view.ViewCompat.Api20Impl: {@code c} is requestApplyInsets. */
public final class e0_2 {
    public static void c(View view) {
        view.requestApplyInsets();
    }
}
