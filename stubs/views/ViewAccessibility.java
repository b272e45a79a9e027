package views;

import android.view.View;

/** Stand-in for androidx.core.view.ViewCompat's pane title, handed on to the framework View. */
public final class ViewAccessibility {
    private ViewAccessibility() {
    }

    public static void setPaneTitle(View view, CharSequence title) {
        view.setAccessibilityPaneTitle(title);
    }
}
