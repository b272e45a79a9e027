package overlays;

import android.widget.FrameLayout;

/** Stand-in for a Material overlay change listener. */
public interface OverlayListener {
    void onOverlayChanged(OverlayView overlay, FrameLayout container, boolean shown);
}
