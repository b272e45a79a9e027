package r1;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Stand-in for the AppCompat insets listener: pads the content by the insets of the given
 * WindowInsets.Type mask (8 = the IME), so that the keyboard does not cover it.
 */
public final class g implements View.OnApplyWindowInsetsListener {
    public final int types;

    public g(int types) {
        this.types = types;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets in = insets.getInsets(types);
        view.setPadding(in.left, in.top, in.right, in.bottom);
        return insets;
    }
}
