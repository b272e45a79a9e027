package app.overlay;

import android.content.Context;
import android.view.View;

import app.core.PointGate;

/** Stand-in for an overlay that copies a crop point and size from a CropView. */
public class OverlayView extends View {
    public final PointGate gate = new PointGate();
    public boolean pointMissing;
    public int pointX;
    public int pointY;
    public int pointWidth;
    public int pointHeight;

    public OverlayView(Context context) {
        super(context);
    }

    public void reset() {
        pointX = 0;
        pointY = 0;
        pointWidth = 0;
        pointHeight = 0;
    }
}
