package overlays;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for a Material overlay frame (the scrim over the content). */
public class OverlayView extends FrameLayout {
    public OverlayView(Context context) {
        super(context);
    }
}
