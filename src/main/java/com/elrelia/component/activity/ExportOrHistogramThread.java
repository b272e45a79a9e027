/*
 * Runs as a background thread with two uses, chosen by the constructor. One use prepares an export
 * and hands it to ExportWorkerActivity: it checks that the destination is writable, optionally
 * creates a subfolder, saves preferences, forwards the source and context extras in an Intent, and
 * finishes the export screen. The other use fills a HistogramViewV2. It either samples the image
 * view's already rendered bitmap or renders a fast preview of the sidecar settings itself, then
 * posts a redraw.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.HistogramViewV2;

import app.filebrowser.ExtendedFile;
import app.render.ImageRenderer;
import app.render.RenderSettings;
import app.crop.XmpSidecar;

public final class ExportOrHistogramThread extends Thread {
    /**
     * Fields mean different things per mode. Owner is the export screen or histogram view, and
     * payload is the destination folder or image view. Extra is the progress dialog or XMP
     * sidecar, and flag is the write override or the reuse-rendered-bitmap switch.
     */
    public final int mode;
    public final Object extra;
    public final boolean flag;
    public final KeyEvent.Callback owner;
    public final Object payload;

    public ExportOrHistogramThread(ExportActivity exportActivity, ExtendedFile extendedFile, boolean z, ProgressDialog progressDialog) {
        super();
        this.mode = 0;
        this.owner = exportActivity;
        this.payload = extendedFile;
        this.flag = z;
        this.extra = progressDialog;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        int i = this.mode;
        boolean z = this.flag;
        KeyEvent.Callback callback = this.owner;
        Object obj = this.payload;
        switch (i) {
            case 0:
                ExportActivity exportActivity = (ExportActivity) callback;
                ExtendedFile path = (ExtendedFile) obj;
                // An unwritable folder is accepted only when the flag is set. Otherwise a task is
                // posted to the UI thread and the thread ends without exporting.
                if (!path.canWrite() && !z) {
                    exportActivity.runOnUiThread(new androidx.activity.j_2(this, 17));
                    return;
                }
                ExportActivity.prepareExport(exportActivity);
                // A blank or whitespace-only subfolder name keeps the chosen folder. Any other
                // name is created inside it and becomes the destination.
                if (!exportActivity.exportPreference.getSubFolder().trim().equals("")) {
                    ExtendedFile extendedFile = new ExtendedFile(path, exportActivity.exportPreference.getSubFolder());
                    extendedFile.createDirectory();
                    path = extendedFile;
                }
                exportActivity.saveDestination();
                PreferenceManager.getDefaultSharedPreferences(exportActivity.context);
                exportActivity.exportPreference.saveAsDefault();
                Log.d("export_destination", path.toString());
                Intent intent = new Intent(exportActivity, ExportWorkerActivity.class);
                // The path extra is forwarded only when it resolves to a file, and then in its
                // resolved string form.
                if (ExtendedFile.fromPath(exportActivity, exportActivity.getIntent().getStringExtra("path")) != null) {
                    intent.putExtra("path", ExtendedFile.fromPath(exportActivity, exportActivity.getIntent().getStringExtra("path")).toString());
                }
                ExtendedFile extendedFile2 = exportActivity.inputFile;
                if (extendedFile2 != null) {
                    // URI-only inputs travel as a stream extra, and file-backed inputs travel as a
                    // path string under "file".
                    boolean isUriOnly = extendedFile2.isUriOnly();
                    ExtendedFile inputFile = exportActivity.inputFile;
                    if (isUriOnly) {
                        intent.putExtra("android.intent.extra.STREAM", inputFile.uri);
                    } else {
                        intent.putExtra("file", inputFile.toString());
                    }
                }
                if (exportActivity.getIntent().hasExtra("XMP")) {
                    intent.putExtra("XMP", exportActivity.getIntent().getStringExtra("XMP"));
                }
                intent.putExtra("source", exportActivity.getIntent().getSerializableExtra("source"));
                intent.putExtra("sourceFile", exportActivity.getIntent().getStringExtra("sourceFile"));
                intent.putExtra("clipboard", exportActivity.clipboard);
                intent.putExtra("destination", path.toString());
                intent.putExtra("libraryFilter", exportActivity.getIntent().getSerializableExtra("libraryFilter"));
                exportActivity.startActivity(intent);
                // The export screen reports success and closes once the worker screen has been
                // started.
                exportActivity.setResult(Activity.RESULT_OK);
                exportActivity.finish();
                return;
            default:
                ExtendedImageView extendedImageView = (ExtendedImageView) obj;
                HistogramViewV2 histogramViewV2 = (HistogramViewV2) callback;
                // With the flag set, the view's existing XMP bitmap is sampled instead of
                // rendering. Nothing happens while it is loading or when it has no bitmap.
                if (z) {
                    if (!extendedImageView.isLoading() && extendedImageView.getXMPBitmap() != null) {
                        HistogramViewV2.updateHistogram(histogramViewV2, BitmapOperations.scaleBitmapCompletePixels(extendedImageView.getXMPBitmap(), histogramViewV2.sampleSize, 2));
                        histogramViewV2.postInvalidate();
                    }
                    return;
                }
                ImageRenderer imageRenderer = new ImageRenderer(histogramViewV2.getContext());
                try {
                    // Wait until the image view has finished its own rendering.
                    while (ExtendedImageView.xmpRenderBusy) {
                        // Polls every 50 ms. An interrupt during sleep throws, and the catch below
                        // ends the thread without drawing.
                        Thread.sleep(50L);
                    }
                    // A request that was interrupted while not sleeping also draws nothing.
                    if (!isInterrupted()) {
                        XmpSidecar xmpSidecar = (XmpSidecar) this.extra;
                        int[] iArr = HistogramViewV2.SAMPLE_SIZES;
                        // The render is reduced to low quality with no sharpening and no lens
                        // correction, since only the histogram is taken from the result.
                        RenderSettings renderSettings = new RenderSettings(xmpSidecar, true);
                        renderSettings.lowQuality = true;
                        renderSettings.sharpenDisabled = true;
                        renderSettings.lensCorrection = false;
                        imageRenderer.prepare(renderSettings, histogramViewV2.bitmapData);
                        // In this branch the flag is false, so the scaled bitmap is rendered.
                        HistogramViewV2.updateHistogram(histogramViewV2, imageRenderer.render(histogramViewV2.bitmapData.copyWithNewBitmap(z ? histogramViewV2.previewBitmap : histogramViewV2.scaledBitmap), false, null, null, false, false).getBitmap());
                        histogramViewV2.postInvalidate();
                    }
                } catch (Throwable unused) {
                }
                return;
        }
    }

    public ExportOrHistogramThread(HistogramViewV2 histogramViewV2, boolean z, ExtendedImageView extendedImageView, XmpSidecar xmpSidecar) {
        super();
        // Mode 1 sends run() to the histogram branch.
        this.mode = 1;
        this.owner = histogramViewV2;
        this.flag = z;
        this.payload = extendedImageView;
        this.extra = xmpSidecar;
    }
}
