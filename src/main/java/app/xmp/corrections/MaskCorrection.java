/*
 * Presents the rectangles kept in RawSettings' red-eye points as draggable handles. Each box
 * x0,y0,x1,y1 becomes the four midpoints of its edges and is rebuilt from them. The geometry lives
 * in the shared state rather than in this correction's node.
 */
package app.xmp.corrections;

import com.elrelia.component.view.ExtendedImageView;

import org.w3c.dom.Node;

import app.crop.RawSettings;
import app.compat.MaskLayer;
import image.tools.OverlayLayer;
import app.core.ClipboardManager2;

public final class MaskCorrection extends LocalCorrection implements MaskGeometry {

    public MaskCorrection(RawSettings state, Node node) {
        super(state, node);
    }

    // Turns each bounding box into the four midpoints of its edges
    @Override
    public float[] getControlPoints() {
        final float[] src = state.getRedEyePoints();
        // Four floats per box become eight, e.g. box (0,0,10,4) gives (0,2), (5,0), (10,2) and
        // (5,4).
        final float[] dst = new float[src.length * 2];

        for (int i = 0, destIndex = 0; i < src.length; i += 4, destIndex += 8) {
            final float x0 = src[i], x1 = src[i + 2];
            final float dx = (x1 - x0) / 2 + x0;
            final float y0 = src[i + 1], y1 = src[i + 3];
            final float dy = (y1 - y0) / 2 + y0;

            dst[destIndex] = x0;
            dst[destIndex + 1] = dy;

            dst[destIndex + 2] = dx;
            dst[destIndex + 3] = y0;

            dst[destIndex + 4] = x1;
            dst[destIndex + 5] = dy;

            dst[destIndex + 6] = dx;
            dst[destIndex + 7] = y1;
        }

        return dst;
    }

    @Override
    public void setControlPoints(float[] src) {
        // Reverses the layout: x0 comes from the left midpoint, y0 from the top, x1 from the right
        // and y1 from the bottom, so (0,2),(5,0),(10,2),(5,4) gives back (0,0,10,4); a length not
        // a multiple of 8 throws.
        final float[] dst = new float[src.length / 2];

        for (int i = 0, destIndex = 0; i < src.length; i += 8, destIndex += 4) {
            final float x0 = src[i];
            final float y0 = src[i + 3];
            final float x1 = src[i + 4];
            final float y1 = src[i + 7];

            dst[destIndex] = x0;
            dst[destIndex + 1] = y0;

            dst[destIndex + 2] = x1;
            dst[destIndex + 3] = y1;
        }

        state.setRedEyePoints(dst);
    }

    @Override
    public boolean isFreeform() {
        return false;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public MaskLayer createDrawer(ExtendedImageView view) {
        // The overlay is bound to the view, a draw listener built on the shared state is
        // installed, and invalidate asks for a redraw.
        final MaskLayer dst = new OverlayLayer(4, false);
        dst.imageView = view;
        view.setOnDrawListener(new ClipboardManager2(state, 24, view, false));
        view.invalidate();

        return dst;
    }

    @Override
    public int getNameResource() {
        return 0;
    }
}
