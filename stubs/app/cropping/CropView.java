package app.cropping;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/** Stand-in for a view that reports a crop point (its top-left offset) besides its size. */
public class CropView extends View {
    public Point cropPoint;

    public CropView(Context context) {
        super(context);
    }

    public Point getCropPoint() {
        return cropPoint;
    }
}
