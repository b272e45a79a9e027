/*
 * Loads the XMP sidecar for the view's current bitmap, attaches it to the view's render settings
 * and starts an XMP render.
 */
package app.ui;

import android.content.Context;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;

import app.crop.XmpSidecar;
import app.render.RenderSettings;

import decoder.BitmapHolder;
import com.elrelia.component.Threading.ThreadRunnable;

public class BitmapLoadTask extends ThreadRunnable {

    public final ExtendedImageView view;
    public final BitmapHolder bitmapData;
    public final boolean useCache;

    public BitmapLoadTask(ExtendedImageView view, BitmapHolder bitmapData, boolean useCache) {
        this.view = view;
        this.bitmapData = bitmapData;
        this.useCache = useCache;
    }

    @Override
    public void run() {
        final Object colorLabels = XmpSidecar.colorLabels;
        ExtendedImageView v = view;
        Context c = v.getContext();
        BitmapHolder bd = bitmapData;
        // The view's bitmap is compared only after loading, which may take time. The holder must
        // be a BitmapData or the cast fails.
        XmpSidecar xmpSidecar = new XmpSidecar
                (c, ((BitmapData) bd).getFile(), useCache);
        // the view has moved on to another bitmap in the meantime
        if (v.bitmapData != bd) {
            return;
        }
        // Existing settings are reused with only their source replaced; otherwise new settings are
        // built from the sidecar.
        RenderSettings settings = v.xmpConverter;
        if (settings == null) {
            v.xmpConverter = new RenderSettings(xmpSidecar, true);
        } else {
            settings.source = xmpSidecar;
        }
        v.startXmpRender();
    }
}
