package app.compat;

import android.view.View;

/** Stand-in for androidx.core.view.OnApplyWindowInsetsListener. */
public interface InsetsListener {
    WindowInsets2 applyWindowInsets(View view, WindowInsets2 insets);
}
