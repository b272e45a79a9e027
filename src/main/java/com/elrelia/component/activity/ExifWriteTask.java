package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.internal.mlkit_vision_common.w9_2;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.DbHelper;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.Threading.ThreadRunnable;
import app.crop.CropRegion;
import xmp.ImageSource;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;

/**
 * Writes the exported bitmap with or without EXIF, copies the XMP edits over, then moves the file
 * into place and registers it with the media store.
 */
public final class ExifWriteTask extends ThreadRunnable {
    public final ExportThread owner;
    public final Exif exif;
    public final ExtendedFile sourceFile;
    public final Bitmap bitmap;
    public final Point size;
    public final ExtendedFile originalFile;
    public final ExtendedFile outputFile;

    public ExifWriteTask(ExportThread owner, Exif exif, ExtendedFile sourceFile, Bitmap bitmap, Point size, ExtendedFile originalFile, ExtendedFile outputFile) {
        this.owner = owner;
        this.exif = exif;
        this.sourceFile = sourceFile;
        this.bitmap = bitmap;
        this.size = size;
        this.originalFile = originalFile;
        this.outputFile = outputFile;
    }
    @Override
    final public void run() {
        ExportWorkerActivity activity = this.owner.activity;
        Log.d("export", "copy exif " + activity.exportPreference.getCopyExif());
        boolean copyExif = activity.exportPreference.getCopyExif();
        if(copyExif) {
            Log.d("export", "writing exif...");
            // retry with lower quality while the EXIF block overflows
            int quality = 60;
            // Quality starts at 60 and drops by 10 (60, 50, ... 0) while the EXIF block overflows;
            // if even 0 overflows, the loop ends without writing.
            while(quality >= 0) {
                try {
                    w9_2.b(activity.workerActivity, this.exif, this.sourceFile, this.bitmap, quality, this.size, activity.exportPreference);
                    break;
                } catch(ExifRewriter.ExifOverflowException ex) {
                    quality -= 10;
                }
            }
            ImageSource lrOriginal = new ImageSource(activity.workerActivity, this.originalFile, true);
            // Crop is reset to an empty region, so the crop does not count toward the edit check
            // below.
            lrOriginal.reset(false);
            lrOriginal.crop = new CropRegion();
            // XMP is copied only when the original has edits, corrections, crop data or a label.
            boolean exist = ((lrOriginal.getEditCount() != 0) || lrOriginal.getCorrections() != null || lrOriginal.getCropData() != null || !lrOriginal.getLabel().equals("")) ? true : false;
            if(exist) {
                ImageSource lrExport = new ImageSource(lrOriginal.context, this.sourceFile, false);
                lrExport.loadXmpString(lrOriginal.getXmpString());
                lrExport.save();
            }
        }
        else {
            int quality = 60;
            while(quality >= 0) {
                try {
                    w9_2.b(activity.workerActivity, null, this.sourceFile, this.bitmap, quality, this.size, activity.exportPreference);
                    break;
                } catch(ExifRewriter.ExifOverflowException ex) {
                    quality -= 10;
                }
            }
        }
        // Overwrite mode 1 allows replacing an existing output file.
        boolean overwrite = activity.exportPreference.getOverwriteMode() == 1;
        this.sourceFile.copyThenDelete(this.outputFile, null, overwrite);
        DbHelper.addToMediaStore(activity.workerActivity, this.outputFile, this.exif);
    }
}
