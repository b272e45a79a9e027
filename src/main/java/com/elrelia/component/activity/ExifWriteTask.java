/*
 * Finishes one exported image on a worker thread. It writes metadata into a temporary file, copies
 * the original's sidecar when that sidecar carries catalogue data, moves the file to its final
 * name and registers it with the media store. The copy-EXIF preference decides whether the
 * original Exif is passed to ExifFactory.copy or null is passed. Both branches share the same
 * quality back-off and the same move and registration steps.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.PhotoDatabase;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.Threading.ThreadRunnable;
import app.crop.CropRegion;
import app.crop.XmpSidecar;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;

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
            // The quality starts at 60 and drops by 10 on each overflow, so it tries 60, 50, …, 0,
            // which is at most seven attempts. If every attempt overflows, the loop ends without a
            // successful copy and the move below still runs.
            while(quality >= 0) {
                try {
                    ExifFactory.copy(activity.hostContext, this.exif, this.sourceFile, null, this.bitmap, quality, this.size, activity.exportPreference);
                    break;
                } catch(ExifRewriter.ExifOverflowException ex) {
                    quality -= 10;
                }
            }
            XmpSidecar lrOriginal = new XmpSidecar(activity.hostContext, this.originalFile, true);
            lrOriginal.reset(false);
            // The sidecar that gets serialized for the export carries a fresh CropRegion in place
            // of whatever crop it held.
            lrOriginal.crop = new CropRegion();
            // The sidecar is copied only when it holds a nonzero rating, subjects, a GPS location
            // or a non-empty label.
            boolean exist = ((lrOriginal.getRating() != 0) || lrOriginal.getSubjects() != null || lrOriginal.getGpsLocation() != null || !lrOriginal.getLabel().equals("")) ? true : false;
            if(exist) {
                XmpSidecar lrExport = new XmpSidecar(lrOriginal.context, this.sourceFile, false);
                lrExport.loadXmpString(lrOriginal.toXmlString());
                lrExport.save();
            }
        }
        else {
            int quality = 60;
            while(quality >= 0) {
                try {
                    ExifFactory.copy(activity.hostContext, null, this.sourceFile, null, this.bitmap, quality, this.size, activity.exportPreference);
                    break;
                } catch(ExifRewriter.ExifOverflowException ex) {
                    quality -= 10;
                }
            }
        }
        // Overwrite mode 1 lets the move replace an existing output file; with any other mode, the
        // move is called with overwrite off.
        boolean overwrite = activity.exportPreference.getOverwriteMode() == 1;
        // The sidecar saved for the temp file above moves with it and takes the output's name.
        this.sourceFile.moveToWithOptions(this.outputFile, null, activity.hostContext, true, overwrite);
        // Registration runs after the move, so the media store sees the final path. this.exif is
        // passed even when copying was switched off.
        PhotoDatabase.addToMediaStore(activity.hostContext, this.outputFile, this.exif);
    }
}
