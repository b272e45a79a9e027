/*
 * Decodes off the UI thread, then posts one UI-thread block that shows the result only if
 * pane.requestCounter still equals the generation this thread was started with. Any decode
 * failure, out-of-memory errors included, leaves the bitmap null, and the pane then shows its
 * empty state. After the image, histogram and EXIF are set, the rating and label are loaded
 * through the pane's lazily built rating environment.
 */
package adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.elrelia.component.Threading.ThreadExecutor;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExifLayout;

import ads.client.NsdHelper;

import app.filebrowser.ExtendedFile;
import app.gallery.GalleryPreviewPane;
import app.gallery.RatingLoader;
import decoder.ImageDecoder;

/**
 * Decodes the image of the gallery's preview pane (kind 1) and shows it with its histogram, EXIF,
 * rating and label, unless another file was asked for meanwhile (a newer generation).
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
        BitmapData data = null;
        try {
            data = ImageDecoder.decode(file, ImageDecoder.createDefaultThumbInfo(pane.gallery, 1500000));
            if (data != null) {
                data.readExifData(file);
                bitmap = data.getBitmap();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The results are copied into effectively final locals so the lambda can capture them.
        Bitmap result = bitmap;
        BitmapData decoded = data;
        pane.gallery.runOnUiThread(() -> {
            // A newer request has changed requestCounter, so this result is dropped without
            // touching the pane.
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
            pane.histogram.setBitmap(result);
            ExifLayout.setExifData(pane.infoView, decoded, file, true);
            // The rating and label load on one thread, so the last file asked for is shown last.
            if (pane.ratingEnv == null) {
                // The environment is built once per pane and then reused. Its slots are the kind 7
                // metadata store, the activity, its default preferences, a grid refresh and a
                // one-thread executor.
                pane.ratingEnv = new NsdHelper(new androidx.emoji2.text.v_2(pane.gallery, 7), pane.gallery,
                        android.preference.PreferenceManager.getDefaultSharedPreferences(pane.gallery),
                        (Runnable) pane.gallery::refreshGrid, new ThreadExecutor(1, Thread.NORM_PRIORITY));
            }
            RatingLoader loader = new RatingLoader(pane.ratingEnv, file, pane.infoView, View.VISIBLE);
            (loader.executor = pane.ratingEnv.executorHolder.executor).execute(loader);
        });
    }
}
