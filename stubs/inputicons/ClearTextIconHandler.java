package inputicons;

import android.view.View;

/** Stand-in for Material's ClearTextEndIconDelegate: shows or hides the clear icon. */
public class ClearTextIconHandler {
    public final View icon;

    public ClearTextIconHandler(View icon) {
        this.icon = icon;
    }

    public void animateIcon(boolean show) {
        icon.animate().alpha(show ? 1f : 0f).start();
    }
}
