/*
 * Switches a LinearLayout between stacked and side-by-side orientation, based on a window
 * rectangle, when run.
 */
package app.work;

import android.graphics.Rect;
import android.widget.LinearLayout;

/**
 * Posted to Develop's image/panel row when the window changes in multi-window (kind 1): a window
 * taller than wide stacks the image over the panel, a wider one puts them side by side.
 */
public final class LayoutRunnable implements Runnable {
    public final LinearLayout layout;
    public final int kind;
    public final Rect bounds;

    public LayoutRunnable(LinearLayout layout, int kind, Rect bounds) {
        this.layout = layout;
        this.kind = kind;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        // A square window counts as wide and gets HORIZONTAL, while 1080×2000 gives VERTICAL. kind
        // is not read here.
        layout.setOrientation(bounds.height() > bounds.width() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }
}
