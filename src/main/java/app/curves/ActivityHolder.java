package app.curves;

import android.graphics.Bitmap;

import com.elrelia.component.view.ExtendedImageView;

import app.render.RenderSettings;

/**
 * Background thread of several owners, chosen by kind. Kind 14 is ExtendedImageView's XMP render
 * thread (startXmpRender): it renders the current settings at the view's scale factor, shows the
 * result and then the comparison preview. An interrupt (a newer render was started) drops the
 * result.
 */
public class ActivityHolder extends Thread {
    public final Object owner;
    public final int kind;
    public final Object content;

    public ActivityHolder(Object owner, int kind, Object content) {
        this.owner = owner;
        this.kind = kind;
        this.content = content;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14:
                renderXmp((ExtendedImageView) owner, (RenderSettings) content);
                break;
            default:
                break;
        }
    }

    private void renderXmp(ExtendedImageView view, RenderSettings settings) {
        if (!ExtendedImageView.prepareScaledBitmaps(view, view.xmpResolution)) {
            return;
        }
        try {
            view.xmpRenderer.prepare(settings, view.bitmapData);
            Bitmap result = ExtendedImageView.renderTile(view, view.scaleFactor);
            if (result == null || isInterrupted()) {
                return;
            }
            view.xmpBitmap = result;
            view.postInvalidate();
            ExtendedImageView.renderXmpPreview(view);
        } catch (InterruptedException e) {
            // a newer render replaced this one
        }
    }
}
