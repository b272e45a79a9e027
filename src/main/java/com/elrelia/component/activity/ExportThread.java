/*
 * Runs a batch export on a worker thread: for each of the first count entries of the activity's
 * fileList it builds new names, then moves or copies the original and/or decodes, renders and
 * writes a converted image, depending on mode. exportImage applies XMP rendering, resizing,
 * sharpening and watermark, writes a temporary file and hands EXIF writing to the activity's
 * limiter pool as an ExifWriteTask. Progress reaches the UI as Messages on messageHandler and
 * exportHandler; failures go to lastError rather than stopping the batch. After the loop it polls
 * the pool until no job is active, then sends the done message.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import decoder.ImageDecoder;
import app.crop.XmpSidecar;
import com.elrelia.component.Threading.ThreadRunnable;
import app.render.ImageRenderer;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.Threading.ThreadExecutor;
import app.gallery.WorkerThread;

public final class ExportThread extends WorkerThread {

    /**
     * count is how many entries of fileList run processes, from index 0; mode selects the work per
     * file: 3 only moves the original, 2 copies it and also converts, 1 only converts.
     */
    public final int count, mode;
    public final ExportWorkerActivity activity;

    public ExportThread(ExportWorkerActivity activity, int count, int mode) {
        this.activity = activity;
        this.count = count;
        this.mode = mode;
    }

    /**
     * Turns one decoded image into the exported file for targetFile, in a fixed order: optional
     * XMP rendering, neutral 8-bit rendering of a bare 16-bit payload, resizing, sharpening,
     * watermark, writing a temporary file, then queueing an ExifWriteTask. An IOException from the
     * stream calls propagates to run, which stores it in lastError.
     */
    public final void exportImage(ExtendedFile previewFile, ExtendedFile targetFile, XmpSidecar preparedSource, BitmapData data) throws IOException {

        BitmapData imageBitmapData = data;

        int origin = imageBitmapData.getWidth();

        ExportWorkerActivity targetActivity = activity;
        boolean downSize = false;

        ExportHandler exportHandler = targetActivity.exportHandler;
        if (targetActivity.exportPreference.getApplyXMP()) {
            BitmapData renderedBitmapData = null;
            // An optional serialized BitmapData extra named source supplies the raw white balance
            // and the type for the render, and EXIF is re-read from the file named by the
            // sourceFile extra, replacing the EXIF of data.
            BitmapData sourceBitmapData = (BitmapData) targetActivity.getIntent().getSerializableExtra("source");
            if (sourceBitmapData != null) {
                preparedSource.dcrawInfo = sourceBitmapData.getWhitebalanceRaw();
                imageBitmapData.setType(sourceBitmapData.getType());
                // reload the exif info
                ExportWorkerActivity context = targetActivity.hostContext;
                ExtendedFile file = new ExtendedFile(context, targetActivity.getIntent().getStringExtra("sourceFile"));
                Exif exif = ExifFactory.readFromFile(context, file, false);
                imageBitmapData.setExif(exif);
            }
            int format = targetActivity.exportPreference.getExportFormat();
            ExportWorkerActivity context = targetActivity.hostContext;
            // Export format 2 is the only one that passes true as the last renderImage argument;
            // the same format is also excluded from the neutral 8-bit rendering, sharpening and
            // watermark below.
            if (format == 2)
                renderedBitmapData = ImageRenderer.renderImage(context, preparedSource, imageBitmapData, exportHandler, true);
            else {
                renderedBitmapData = ImageRenderer.renderImage(context, preparedSource, imageBitmapData, exportHandler, false);

            }
            // From here on the rendered result replaces the decoded data for every later step.
            imageBitmapData = renderedBitmapData;
        }

        // a 16 bit payload without an 8 bit bitmap is rendered neutrally to 8 bit
        if (imageBitmapData.getBitmap() == null && imageBitmapData.get16BitPointer() != 0 && targetActivity.exportPreference.getExportFormat() != 2) {
            Log.d("export", "16 bit payload and no develop settings, rendering neutrally to 8 bit");
            BitmapData renderedBitmapData = ImageRenderer.renderImage(targetActivity.hostContext, new XmpSidecar(targetActivity.hostContext, previewFile, ""), imageBitmapData, exportHandler, false);
            imageBitmapData = renderedBitmapData;
        }

        Exif exif = imageBitmapData.getExif();

        if (exif != null)
            Log.d("export", "exif " + exif.getCameraFullName());

        int newSize[] = new int[2];
        // newSize is filled only when downSize returns true, and downSize is called only when an
        // 8-bit bitmap exists because it reads that bitmap's dimensions.
        if (imageBitmapData.getBitmap() != null) {
            downSize = downSize(targetActivity.exportPreference, imageBitmapData, newSize);
        }

        if (downSize && imageBitmapData.getBitmap() == null) {
            Log.d("export", "skipping resize, no 8-bit bitmap (16-bit payload)");
        } else if (downSize) {

            // msg: downsample image (-2)
            Message msg = new Message();
            msg.what = -2;
            exportHandler.sendMessage(msg);

            Bitmap mBitmap;
            mBitmap = imageBitmapData.getBitmap();
            // The scaled bitmap is stored back in the BitmapData, so the width logged and the
            // Point passed on below reflect the new size.
            mBitmap = BitmapOperations.scaleBitmap(mBitmap, newSize[0], newSize[1], 1, 2);
            imageBitmapData.setBitmap(mBitmap, true);
        }

        imageBitmapData.setMutable();

        // The sharpening preference is an index into ExportActivity.SHARPENING_AMOUNTS; 0 means
        // none, and format 2 output is never sharpened.
        int sharpening = targetActivity.exportPreference.getSharpening();
        if (sharpening != 0 && targetActivity.exportPreference.getExportFormat() != 2) {
            NativeRenderer.sharpenBitmap(imageBitmapData, ExportActivity.SHARPENING_AMOUNTS[targetActivity.exportPreference.getSharpening()]);
        }

        if (targetActivity.exportPreference.getWatermark() != null && targetActivity.exportPreference.getExportFormat() != 2) {
            Preferences.applyWatermark(targetActivity.hostContext, targetFile, imageBitmapData, targetActivity.exportPreference.getWatermark());
        }
        // Progress message -99 reports 95 in arg1 once all image processing is done and only
        // writing remains.
        Message progressMsg = new Message();
        progressMsg.what = -99;
        progressMsg.arg1 = 95;
        exportHandler.sendMessage(progressMsg);

        Log.d("export", "org width: " + origin + ", downsized: " + imageBitmapData.getWidth());

        // The image is written to a temporary file derived from targetFile, not to targetFile
        // itself; both files are handed to ExifWriteTask below.
        ExtendedFile writeFile = ExtendedFile.createTemp(targetActivity.hostContext, targetFile);
        OutputStream os = writeFile.openOutputStream2();

        BufferedOutputStream bos = new BufferedOutputStream(os);
        Log.d("export", "stream true");

        // The target folder's cache is invalidated so a cached listing of the folder does not miss
        // the new file.
        ExtendedFile parent = targetFile.getParentFile();
        if (parent != null)
            parent.invalidateCache();

        // In a single-file export the activity's sourceFile is pointed at the target file.
        if (targetActivity.singleFile != null)
            targetActivity.sourceFile = targetFile;

        Log.d("export", "writing image");

        ExportWorkerActivity.writeImage(imageBitmapData, bos, writeFile, targetActivity.exportPreference.getExportFormat(),
                targetActivity.exportPreference.getJPGQuality());

        Log.d("export", "file stored");

        Bitmap thumbnail = imageBitmapData.getBitmap();
        thumbnail = BitmapOperations.scaleBitmapCompletePixels(thumbnail, 150000, 2);

        // The stream is flushed and closed only after writing and thumbnail creation, so all
        // buffered bytes are in writeFile before the task that receives it is queued.
        bos.flush();
        bos.close();

        // delegate the rest of the work to the task pool

        ThreadExecutor pool = targetActivity.limiter;

        // The job's executor field is set to the pool's ThreadPoolExecutor in the same expression
        // that submits it; the image's final width and height travel as a Point.
        ThreadRunnable exportResultJob = new ExifWriteTask(this, exif, writeFile, thumbnail,
                new Point(imageBitmapData.getWidth(), imageBitmapData.getHeight()), previewFile, targetFile);
        (exportResultJob.executor = (ThreadPoolExecutor) pool.executor).execute(exportResultJob);

        // The job receives the thumbnail and dimensions rather than this BitmapData, which is
        // released right after submission.
        imageBitmapData.recycle();
    }

    /**
     * Decides whether the 8-bit bitmap exceeds the size limit under the preference's size mode
     * and, if so, writes the target width and height into newSize[0] and newSize[1] and returns
     * true. The other side follows aspect (height / width) and is truncated by the int cast.
     * Example, mode 0 with limit 2000: 4000x3000 gives aspect 0.75 and 2000x1500; 3000x6000 gives
     * aspect 2 and 1000x2000.
     */
    private boolean downSize(ExportPreference exportPreference, BitmapData data, int newSize[]) {
        int sizeLimit = exportPreference.getSizeLimit();

        // A limit of zero or below turns resizing off.
        if (sizeLimit <= 0)
            return false;
        Bitmap bitmap = data.getBitmap();
        int b_width = bitmap.getWidth();
        int b_height = bitmap.getHeight();
        boolean downSize = false;
        double aspect = (double) b_height / (double) b_width;
        Log.d("sizes", "Limit: " + sizeLimit + ", b: " + b_width + "x" + b_height + ", aspect " + aspect);
        // Mode 0 limits the longer side; for a square image the height branch applies.
        if (exportPreference.getSizeMode() == 0) {
            if (b_width > b_height && b_width > sizeLimit) {
                newSize[0] = sizeLimit;
                newSize[1] = (int) (sizeLimit * aspect);
                downSize = true;
            } else if (b_height > sizeLimit) {
                newSize[1] = sizeLimit;
                newSize[0] = (int) (sizeLimit / aspect);
                downSize = true;
            }
        }
        // Mode 1 limits the shorter side: 4000x3000 with limit 2000 sets height 2000 and width
        // (int) 2666.67 = 2666.
        if (exportPreference.getSizeMode() == 1) {
            if (b_width < b_height && b_width > sizeLimit) {
                newSize[0] = sizeLimit;
                newSize[1] = (int) (sizeLimit * aspect);
                downSize = true;
            } else if (b_width >= b_height && b_height > sizeLimit) {
                newSize[1] = sizeLimit;
                newSize[0] = (int) (sizeLimit / aspect);
                downSize = true;
            }
        }
        // Mode 2 limits only the width and mode 3 below only the height, whatever the orientation.
        if (exportPreference.getSizeMode() == 2 && b_width > sizeLimit) {
            newSize[0] = sizeLimit;
            newSize[1] = (int) (sizeLimit * aspect);
            downSize = true;
        }
        if (exportPreference.getSizeMode() == 3 && b_height > sizeLimit) {
            newSize[1] = sizeLimit;
            newSize[0] = (int) (sizeLimit / aspect);
            downSize = true;
        }
        return downSize;
    }

    /**
     * Processes the files in index order, posting progress after each one whatever its outcome,
     * and message 1 with the progress dialog once the pool has drained.
     */
    @Override
    public final void run() {

        ExportWorkerActivity targetActivity = this.activity;

        // iterate through list of images and convert each one
        Handler h = targetActivity.messageHandler;
        for (int i = 0; i < count; i++) {

            // Interruption is checked only here, between files, and returns without sending the
            // done message.
            if (this.isInterrupted())
                return;

            // updateProgress is always 1, so the progress reported after file i is i + 1.
            int updateProgress = 1;

            ExtendedFile previewFile = (ExtendedFile) targetActivity.fileList.get(i);

            // create proper filenames
            String baseFilename = previewFile.getName();
            // The base name drops only the last dot-separated part: photo.v2.dng gives photo.v2,
            // and a name without a dot is kept whole.
            String[] sp1 = baseFilename.split("\\.");
            String baseFilenameWithoutExtension = "";
            if (sp1.length < 2) {
                baseFilenameWithoutExtension = sp1[0];
            } else {
                for (int i2 = 0; i2 < sp1.length - 1; i2++) {
                    if (i2 != 0)
                        baseFilenameWithoutExtension += ".";
                    baseFilenameWithoutExtension += sp1[i2];
                }
            }

            // newName comes from the rename preferences and the file index i, and every output
            // name below is built from it.
            String newName = renameActivity.buildFileNameFromPreferences(targetActivity.exportPreference, targetActivity.hostContext, previewFile, previewFile,
                    baseFilenameWithoutExtension, i);

            // outputFile keeps the original last part as extension and is the target of the move
            // in mode 3 and the copy in mode 2.
            baseFilename = newName + "." + sp1[sp1.length - 1];
            // The suffixed JPEG name is used in mode 2, so the converted file cannot take the name
            // newName.jpg of a copied .jpg original; mode 1 uses the plain jpgFile2 name.
            String newFileNameJPG = newName + "_" + targetActivity.getString(R.string.converted) + ".jpg";
            String newFileNameTIFF = newName + ".tiff";
            String newFileNamePNG = newName + ".png";
            String newFileNameWEBP = newName + ".webp";
            String newFileNameJPG2 = newName + ".jpg";

            ExtendedFile outputFile = new ExtendedFile(targetActivity.destination, baseFilename);
            // A failure to create the destination folder is ignored and the export continues.
            try {
                outputFile.getParentFile().createDirectories();
            } catch (Throwable t) {
            }

            ExtendedFile jpgFile = targetActivity.destination.getUniqueChild(targetActivity.exportPreference.getOverwriteMode(), newFileNameJPG);
            ExtendedFile jpgFile2 = targetActivity.destination.getUniqueChild(targetActivity.exportPreference.getOverwriteMode(), newFileNameJPG2);
            ExtendedFile tiffFile = targetActivity.destination.getUniqueChild(targetActivity.exportPreference.getOverwriteMode(), newFileNameTIFF);
            ExtendedFile pngFile = targetActivity.destination.getUniqueChild(targetActivity.exportPreference.getOverwriteMode(), newFileNamePNG);
            ExtendedFile webpFile = targetActivity.destination.getUniqueChild(targetActivity.exportPreference.getOverwriteMode(), newFileNameWEBP);

            Log.d("ExportWorkerActivity", "file folder " + targetActivity.destination.toString());
            Log.d("ExportWorkerActivity", "file jpg " + jpgFile.toString());

            // Moving happens when overwrite mode is 1 or outputFile does not exist yet; the
            // sidecar found for the original is moved to the sidecar location of the output, and a
            // failure there is ignored so the image's own move still stands.
            if (this.mode == 3 && (targetActivity.exportPreference.getOverwriteMode() == 1 || !outputFile.exists())) {

                previewFile.moveToWithOptions(outputFile, null, targetActivity.hostContext, false, targetActivity.exportPreference.getOverwriteMode() == 1);
                try {
                    ExtendedFile sidecarFile = XmpSidecar.findSidecar(targetActivity.hostContext, previewFile);
                    sidecarFile.moveToWithOptions(XmpSidecar.findSidecar(targetActivity.hostContext, outputFile), null, targetActivity.hostContext, false,
                            targetActivity.exportPreference.getOverwriteMode() == 1);
                } catch (Exception e) {
                }
            }

            // Mode 2 copies the original under the same condition, passing whether overwriting is
            // allowed.
            if (this.mode == 2 && (targetActivity.exportPreference.getOverwriteMode() == 1 || !outputFile.exists())) {
                ExtendedFile.copyFileContents(targetActivity.hostContext, previewFile, outputFile, -1, true, null,
                        targetActivity.exportPreference.getOverwriteMode() == 1);
            }

            if (this.mode == 1 || this.mode == 2) {
                try {
                    final ExtendedFile file = mode == 1 ? jpgFile2 : jpgFile;

                    ExtendedFile targetFile = file;
                    // Format 1 and 2 write TIFF, 3 PNG, 5 WEBP; any other value keeps the JPEG
                    // file chosen above.
                    if (targetActivity.exportPreference.getExportFormat() == 1 || targetActivity.exportPreference.getExportFormat() == 2)
                        targetFile = tiffFile;
                    if (targetActivity.exportPreference.getExportFormat() == 3)
                        targetFile = pngFile;
                    if (targetActivity.exportPreference.getExportFormat() == 5)
                        targetFile = webpFile;

                    // An existing target in non overwrite mode skips this file. With
                    // singleFile set (one file exported) the whole run ends at once, without the
                    // final done message.
                    if (targetActivity.exportPreference.getOverwriteMode() != 1 && targetFile.exists()) {
                        if (targetActivity.singleFile != null) {
                            h.sendEmptyMessage(2);
                            return;
                        }
                    } else {
                        // Message -1 on exportHandler announces the file by name with arg1 0
                        // before decoding starts.
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = previewFile.getName();
                        msg.arg1 = 0;
                        targetActivity.exportHandler.sendMessage(msg);

                        boolean applyXMP = targetActivity.exportPreference.getApplyXMP();

                        // Garbage collection and finalization are requested so memory from the
                        // previous file can be reclaimed before a large decode.
                        Runtime.getRuntime().gc();
                        System.runFinalization();

                        // imageSource stays null unless XMP is applied; an XMP string extra on the
                        // intent is loaded into it after construction.
                        XmpSidecar imageSource = null;
                        if (targetActivity.exportPreference.getApplyXMP()) {
                            imageSource = new XmpSidecar(targetActivity.hostContext, previewFile, false);
                            if (targetActivity.getIntent().hasExtra("XMP")) {
                                String xmp = targetActivity.getIntent().getStringExtra("XMP");
                                imageSource.loadXmpString(xmp);
                            }
                        }

                        // divideFactor only counts OutOfMemoryError retries: it grows 1.5 times
                        // per error, and the catch gives up once it passes 16, that is on the 7th
                        // error (1.5^6 = 11.4, 1.5^7 = 17.1).
                        float divideFactor = 1.0f;

                        BitmapData bitmapData = null;
                        // set when the image was exported or decoding was given up
                        boolean finished = false;

                        do {

                            try {
                                bitmapData = null;

                                Log.d("export", "size limit: " + targetActivity.exportPreference.getSizeLimit());
                                int limit = 1;

                                // With a size limit set, a bounds-only decode measures the image
                                // so computeSampleSize can choose a sample size; without a limit,
                                // or when the probe returns null, limit stays 1.
                                if (targetActivity.exportPreference.getSizeLimit() != 0) {

                                    final ExportWorkerActivity hostActivity = targetActivity.hostContext;
                                    DecoderInfo decoderInfo = new DecoderInfo(hostActivity);
                                    decoderInfo.decodeThumb = false;
                                    decoderInfo.needsRaw = true;
                                    decoderInfo.onlyKnownFiletypes = false;
                                    decoderInfo.preferedSize = -1;
                                    decoderInfo.rawDecodingAllowed = true;
                                    decoderInfo.source = -1;
                                    decoderInfo.justDecodeBounds = true;

                                    BitmapData bounds = ImageDecoder.decode(previewFile, decoderInfo);
                                    if (bounds != null) {
                                        Log.d("export", "bounds:" + bounds.getWidth() + "x" + bounds.getHeight());
                                        limit = ImageRenderer.computeSampleSize(imageSource, bounds, targetActivity.exportPreference);
                                        Log.d("export", "scale factor for image before decode: " + limit);

                                    } else
                                        Log.d("export", "bounds probe returned nothing for " + previewFile + ", decoding at full size");
                                }

                                // The full decode uses that limit; imageSource is passed only when
                                // XMP is applied.
                                DecoderInfo decoderInfo = ImageDecoder.createExportInfo(targetActivity.hostContext, limit, applyXMP,
                                        targetActivity.exportPreference.getApplyXMP() ? imageSource : null);

                                bitmapData = ImageDecoder.decode(previewFile, decoderInfo);
                                // no usable image ends the loop
                                if (bitmapData == null || !bitmapData.isValid())
                                    continue;
                                Log.d("16 bit", bitmapData.get16BitPointer() + "");
                                exportImage(previewFile, targetFile, imageSource, bitmapData);
                                finished = true;
                                break;
                            } catch (OutOfMemoryError e1) {
                                // The catch releases any decoded data and records the error;
                                // whether the loop repeats is decided by the do-while condition,
                                // so an error thrown inside decode, while bitmapData is still
                                // null, ends the loop with finished false.
                                if (bitmapData != null)
                                    bitmapData.recycle();

                                Runtime.getRuntime().gc();
                                e1.printStackTrace();
                                targetActivity.lastError = e1;
                                divideFactor *= 1.5;
                                if (divideFactor > 16) {
                                    finished = true;
                                    break;
                                }
                            }
                        } while (bitmapData != null && bitmapData.isValid());

                        // lastError gets a description here only when it is still null.
                        if (!finished) {
                            if (targetActivity.lastError == null)
                                targetActivity.lastError = new IllegalStateException("Decoding returned no usable image for " + previewFile);
                            Log.d("export", "no usable image, giving up: " + targetActivity.lastError);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // A missing file, like any other Throwable below, is stored in lastError and
                    // the batch moves on to the next file.
                    e.printStackTrace();
                    targetActivity.lastError = e;
                } catch (Throwable t) {
                    targetActivity.lastError = t;
                }
            }
            // Message 0 carries the progress dialog and the count of files handled so far.
            Message msg = new Message();
            msg.obj = targetActivity.progressDialog;
            msg.arg1 = i + updateProgress;
            msg.what = 0;
            h.sendMessage(msg);
        }

        // getActiveCount counts only jobs already running, so the pause gives the last queued
        // ExifWriteTask time to start before the poll below.
        try {
            // short pause before polling the pool
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // now wait until the last export job has finished
        ThreadExecutor holder = targetActivity.limiter;
        Object pool = holder.executor;
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
        // Waits in 20 ms steps until no pool thread is running; an interrupt during a sleep is
        // only printed and the wait continues.
        while (executor.getActiveCount() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // thread will die when exiting the run() method
        Message msg = new Message();
        msg.obj = targetActivity.progressDialog;
        // Message 1 signals the end of the whole batch to messageHandler.
        msg.what = 1;
        h.sendMessage(msg);
    }
}
