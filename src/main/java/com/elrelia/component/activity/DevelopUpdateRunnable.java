/*
 * Runs on the develop screen after a bitmap reload. It shows the loaded bitmap, resets the view
 * centre, refreshes the preview, and, when a bitmap exists, hides the loading image and passes the
 * bitmap and mode to the histogram. It then packs the reload thread, index, file and mode into a
 * request object and hands it to updateDevelop with no sidecar.
 */
package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.HistogramViewV2;
import com.tssystems.photomate3.R;

public final class DevelopUpdateRunnable implements Runnable {
    public final BitmapReloadThread owner;
    public final int mode;
    public final int index;
    public final ExtendedFile file;

    public DevelopUpdateRunnable(final BitmapReloadThread owner, final int mode, final int index, final ExtendedFile file) {
        this.owner = owner;
        this.mode = mode;
        this.index = index;
        this.file = file;
    }

    @Override
    public final void run() {
        final BitmapReloadThread localOwner = this.owner;
        final Develop develop = localOwner.develop;
        develop.imageView.setBitmapDataInternal(develop.bitmapData, false);
        develop.centerY = 0.5f;
        develop.centerX = 0.5f;
        develop.updatePreview();
        final BitmapData previewBitmap = develop.bitmapData;
        final int currentMode = mode;
        if (previewBitmap != null) {
            // 8 is View.GONE. The loading image is hidden only when a bitmap was loaded, so a
            // failed load leaves it showing.
            develop.findViewById(R.id.developLoadingImage).setVisibility(8);
            ((HistogramViewV2) develop.findViewById(R.id.developHistogram)).setSource(develop.bitmapData, currentMode);
        }
        final com.google.android.gms.internal.ads.j2_2 loadRequest = new com.google.android.gms.internal.ads.j2_2();
        loadRequest.d = localOwner;
        loadRequest.a = index;
        loadRequest.c = file;
        loadRequest.b = currentMode;
        develop.updateDevelop(null, loadRequest);
    }
}
