package adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.elrelia.component.decoder.v2.BitmapData;

import app.filebrowser.ExtendedFile;
import app.gallery.GalleryPreviewPane;
import decoder.ImageDecoder;

/**
 * Decodes the image of the gallery's preview pane (kind 1) and shows it, unless another file was
 * asked for meanwhile (a newer generation).
 */
public final class PreviewLoadThread extends Thread {
    public final GalleryPreviewPane pane;
    public final ExtendedFile file;
    public final int generation;
    public final int kind;

    public PreviewLoadThread(GalleryPreviewPane pane, ExtendedFile file, int generation, int kind) {
        this.pane = pane;
        this.file = file;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            BitmapData data = ImageDecoder.decode(file, ImageDecoder.createDefaultThumbInfo(pane.gallery, 1500000));
            if (data != null) {
                bitmap = data.getBitmap();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Bitmap result = bitmap;
        pane.gallery.runOnUiThread(() -> {
            if (generation != pane.requestCounter) {
                return;
            }
            pane.progressView.setVisibility(View.GONE);
            if (result == null) {
                pane.showEmpty();
                return;
            }
            pane.previewImage.setImageBitmap(result);
            pane.previewImage.setVisibility(View.VISIBLE);
        });
    }
}
