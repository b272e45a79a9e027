package app.widget;

import android.view.View;

import app.compat.WindowInsets2;
import app.layout.Insets;

/** Stand-in for Material's ViewUtils.OnApplyWindowInsetsListener (with relative padding). */
public interface ScrollListener {
    WindowInsets2 applyPadding(View view, WindowInsets2 insets, Insets relativePadding);
}
