package app.compat;

import android.view.WindowInsets;

import app.graphics.InsetValues;

/** Stand-in for WindowInsetsCompat.Impl: insets of the given type mask (7 = system bars, 128 = cutout). */
public class WindowInsetsHolder {
    public final WindowInsets insets;

    public WindowInsetsHolder(WindowInsets insets) {
        this.insets = insets;
    }

    public InsetValues getInsets(int typeMask) {
        android.graphics.Insets i = insets.getInsets(typeMask);
        return new InsetValues(i.left, i.top, i.right, i.bottom);
    }
}
