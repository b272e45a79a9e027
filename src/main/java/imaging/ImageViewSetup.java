/*
 * Sets up a page's image view so full-size images can still be drawn.
 */
package imaging;

import android.view.View;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Prepares a newly inflated QuickView page image.
 */
public final class ImageViewSetup {
    private ImageViewSetup() {
    }

    /**
     * Full-size decodes can be larger than the GPU's texture limit, so the page image draws in
     * software.
     */
    public static void configure(ExtendedImageView view) {
        // Software layer drawing avoids the hardware texture size limit, at the cost of speed.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
