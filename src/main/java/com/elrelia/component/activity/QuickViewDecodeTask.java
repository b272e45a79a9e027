/*
 * Runs after a quick-view decode finishes and updates the quick view. It hides one view, fills the
 * EXIF panel from the decoded bitmap and the current item's file, and sizes the EXIF icons. When
 * the decode succeeded, it shows the preview bitmap, adds full-size data if requested, and
 * attaches a ZoomChangeListener. That listener reads this task's fullSize flag and its owner's
 * views to decide whether zooming needs a full-size decode.
 */
package com.elrelia.component.activity;

import android.util.Log;
import android.view.View;

import com.elrelia.component.view.ExifLayout;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;

public final class QuickViewDecodeTask implements Runnable {
    public final ExtendedFile page;
    public final BitmapData fullBitmap;
    public final BitmapData previewBitmap;
    public final ExifLoadTask owner;
    public final boolean fullSize;

    public QuickViewDecodeTask(ExifLoadTask exifLoadTask, BitmapData bitmapData, ExtendedFile extendedFile, BitmapData bitmapData2, boolean z4) {
        this.owner = exifLoadTask;
        this.fullBitmap = bitmapData;
        this.page = extendedFile;
        this.previewBitmap = bitmapData2;
        this.fullSize = z4;
    }

    @Override
    public final void run() {
        ExifLoadTask exifLoadTask = this.owner;
        ExtendedImageView extendedImageView = exifLoadTask.imageView;
        exifLoadTask.secondView.setVisibility(8);
        View view = exifLoadTask.thirdView;
        BitmapData bitmapData = this.fullBitmap;
        // This runs before the validity check, so the EXIF panel is updated even for a failed
        // decode.
        ExifLayout.setExifData(view, bitmapData, exifLoadTask.items[exifLoadTask.index].file, true);
        QuickView quickView = exifLoadTask.quickView;
        View exifView = exifLoadTask.fourthView;
        quickView.setExifRatingVisibility(exifView);
        View exifInfo = exifView.findViewById(R.id.exifInfo);
        if (exifInfo != null) {
            // Icons under exifInfo are scaled to the exif_icon_size dimension, and a layout
            // without that view is left unchanged.
            QuickView.scaleImagesToHeight(exifInfo, quickView.getResources().getDimensionPixelSize(R.dimen.exif_icon_size));
        }
        Log.d("quickview", this.page.getPath() + " decode done, result: " + (bitmapData == null ? "error" : "ok"));
        // A null or invalid bitmap stops here, leaving the image view and its zoom listener
        // unchanged.
        if (bitmapData == null || !bitmapData.isValid()) {
            return;
        }
        // The preview is set first. With fullSize the decoded bitmap is added as full-size data;
        // without it, zooming past 1.4 later starts a full-size decode through the listener.
        extendedImageView.setImageBitmapData(this.previewBitmap);
        if (this.fullSize) {
            extendedImageView.setImageBitmapFullSize(bitmapData);
        }
        extendedImageView.setFitImage(true);
        extendedImageView.setOnMatrixChangeListener(new ZoomChangeListener(this));
    }
}
