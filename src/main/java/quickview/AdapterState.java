/*
 * Prints image files from a screen. applyAction starts one background thread that walks the array
 * in order and decodes each file against the activity held in quickView. It then rotates the
 * decoded image and hands the bitmap to the print helper on the UI thread, one print job per file.
 * Null entries, and files whose decode gives no valid data, are skipped without notice, so there
 * can be fewer jobs than files. quickView must be both a BaseActivity and an Activity, because
 * both casts are applied to it.
 */
package quickview;

import android.app.Activity;
import android.graphics.Bitmap;

import com.elrelia.component.activity.BaseActivity;
import com.elrelia.component.decoder.v2.BitmapData;

import app.filebrowser.ExtendedFile;
import decoder.ImageDecoder;
import print.PrintHandler;

/**
 * The print job of a screen (quickView, the activity it prints from; kind tells which screen made
 * it). applyAction prints the files with a print helper set up for crop or fit.
 */
public final class AdapterState {
    public final Object quickView;
    public final int kind;

    public AdapterState(Object quickView, int kind) {
        this.quickView = quickView;
        this.kind = kind;
    }

    /** Decodes the files off the UI thread and prints each as its own job with helper. */
    public static void applyAction(final AdapterState host, final PrintHandler helper, final ExtendedFile[] files) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final ExtendedFile file : files) {
                    if (file == null) {
                        continue;
                    }
                    BitmapData data = ImageDecoder.decode(file, ImageDecoder.createInfo((BaseActivity) host.quickView, 5));
                    if (data == null || !data.isValid()) {
                        continue;
                    }
                    data.rotateBitmap(file);
                    final Bitmap bitmap = data.getBitmap();
                    ((Activity) host.quickView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs later on the UI thread, so several printBitmap calls can
                            // queue up while the worker keeps decoding; each call captures its own
                            // file and bitmap.
                            helper.printBitmap(file.getName(), bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
