/*
 * A MaskLayer subtype whose constructor forwards width and animate unchanged.
 */
package image.tools;

import app.compat.MaskLayer;

public final class OverlayLayer extends MaskLayer {

    public OverlayLayer(int width, boolean animate) {
        super(width, animate);
    }
}
