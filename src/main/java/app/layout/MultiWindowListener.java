/*
 * Callback for multi-window mode changes, carrying the mode and window bounds.
 */
package app.layout;

import android.graphics.Rect;

/** Told when the activity enters (mode 1) or leaves (mode 0) multi-window, with its bounds. */
public interface MultiWindowListener {
    void onMultiWindowChanged(int mode, Rect bounds);
}
