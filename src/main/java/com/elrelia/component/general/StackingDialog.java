/*
 * Runs multi-image stacking on a background thread: each image path stored under the preference
 * keys "clipboard0", "clipboard1", … is decoded and merged into one bitmap, and the result is
 * either developed or saved. Mode 0 hands scaled frames to NativeRenderer for stitching, mode 2
 * hands them over for a median, mode 6 first measures each frame's brightness, and other modes
 * merge frames one by one through Align.combineBitmaps. Progress-dialog, toast and callback work
 * is always posted to the main looper, because the loop itself runs off the UI thread. Mode 0
 * saves next to the first source image, while every other mode goes through developImage.
 */
package com.elrelia.component.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.elrelia.component.Debug;
import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.ExportWorkerActivity;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.ImageStatusActivity;
import com.elrelia.component.aligning.Align;
import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfoFactory;
import com.elrelia.component.decoder.v2.DecoderV2;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.exif.ExifFactory;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.library.LibraryWorker;
import com.elrelia.component.xmp.XMPInterface;
import com.elrelia.component.xmp.renderer.XMPRenderValueConverter;
import com.elrelia.component.xmp.renderer.XMPRenderer;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class StackingDialog {
    /**
     * Callback for stackImages, always invoked on the main thread. It receives the written file,
     * or null when stitching or the median step fails.
     */
    public abstract static class OnStackingDone {
        public abstract void onStackingDone(ExtendedFile dest);
    }

    /**
     * Pixel-count targets for panorama frames. The trailing 0 means the frame keeps its original
     * size, which stackImages checks before scaling.
     */
    public static final int[] PANORAMA_RESOLUTIONS = new int[]{500000, 1000000, 1500000, 2000000, 3000000, 4000000, 5000000, 7000000, 10000000, 15000000, 0};

    /**
     * Renders a fixed look onto the bitmap. A file-less XMPInterface gets clarity 25 and vibrance
     * 10, these values are converted for the renderer, and the bitmap rendered from them is
     * returned.
     */
    private static Bitmap applyPost(Context context, Bitmap bitmap) throws Throwable {
        XMPRenderer renderer = new XMPRenderer(context);
        XMPInterface xmpInterface = new XMPInterface(context, (ExtendedFile) null, false);
        xmpInterface.setClarity(25);
        xmpInterface.setVibrance(10);
        BitmapData data = new BitmapData(context, bitmap, 1);
        renderer.setAll(new XMPRenderValueConverter(xmpInterface, false), data);
        return renderer.renderXMPOnBitmap(data, false, null, null, false).getBitmap();
    }


    /**
     * Writes the combined bitmap to the external cache directory under the stacked name, then
     * opens Develop on it. It recycles both rawData and bitmap, so callers must not use them
     * afterwards.
     */
    private static ExtendedFile developImage(final Context context, BitmapData rawData, Bitmap bitmap) throws IOException {
        Intent intent = new Intent(context, Develop.class);
        // Reads the source file's XMP so its raw white balance can sit on rawData while the export
        // runs; it is reset to null right after.
        XMPInterface xmpInterface = new XMPInterface(context, rawData.getFile(), false);
        rawData.setWhitebalanceRaw(xmpInterface.getWhitebalanceRaw());
        int format = 6;
        ExtendedFile outFile = new ExtendedFile(context.getExternalCacheDir(), context).getOverwriteFilename(getStackedName(context, rawData.getFile(), format), 2);
        OutputStream outputStream = outFile.getOutputStream();
        ExportWorkerActivity.exportToFile(new BitmapData(context, bitmap, 1), outputStream, outFile, 1, 100);

        // The orientation is reset to 0, so the Exif that travels with rawData to Develop carries
        // no rotation.
        if (rawData.getExif() != null)
            rawData.getExif().setOrientation(0);
        rawData.setWhitebalanceRaw(null);
        outputStream.close();

        rawData.recycle();
        bitmap.recycle();

        // Gallery is started before Develop, so the Develop activity started afterwards is the one
        // shown on top.
        openGallery(context);
        intent.putExtra("fileName", outFile.toString());
        intent.putExtra("source", rawData);
        intent.putExtra("sourceFile", rawData.getFile().toString());

        if (context instanceof Activity)
            context.startActivity(intent);
        return outFile;
    }

    /**
     * Requires a non-empty list, because get(0) seeds the scan. For [80, 120, 200] it returns 200.
     */
    private static int getMax(ArrayList<Integer> values) {
        int max = values.get(0);
        for (int value : values) {
            if (value > max)
                max = value;
        }
        return max;
    }

    /**
     * Same precondition as getMax. For [80, 120, 200] it returns 80.
     */
    private static int getMin(ArrayList<Integer> values) {
        int min = values.get(0);
        for (int value : values) {
            if (value < min)
                min = value;
        }
        return min;
    }

    /**
     * Joins the input name without its extension, a dash, the localized stacking label and the
     * format's extension, so an input "IMG_1" yields "IMG_1-<label>.<ext>".
     */
    public static String getStackedName(Context context, ExtendedFile inputFile, int fileType) {
        return inputFile.getNameWithoutExtension() + "-" + context.getString(R.string.stackingFileName) + "." + ExportWorkerActivity.getFormatExtension(fileType);
    }

    /**
     * Relaunches Gallery with a copy of the current activity's intent extras. Nothing happens for
     * non-Activity contexts.
     */
    private static void openGallery(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, Gallery.class);
            intent.putExtras(((Activity) context).getIntent().getExtras());
            context.startActivity(intent);
        }
    }

    /**
     * @param context            ImageStatusActivity
     * @param align              align frames
     * @param mode               stackingmode
     * @param outFormat          format (only used when no development)
     * @param panoramaResolution target pixel count of each panorama frame, 0 keeps the original size
     * @param onStackingDone     callback
     */
    public static void stackImages(final Context context, final boolean align, final int mode, final int outFormat, final int panoramaResolution, final OnStackingDone onStackingDone) {
        // The dialog is null for non-Activity contexts, and the UI callbacks check for that.
        final ProgressDialogPM dialog;

        if (context instanceof Activity) {
            dialog = new ProgressDialogPM(context);
            dialog.setTitle(R.string.stackingDialog);
            // The maximum is the number of clipboard entries, which matches the indices passed to
            // setProgress in the combining pass.
            dialog.setMax(new ClipboardManager(context).getCount());
            dialog.setMessage("");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            dialog.show();
        } else {
            dialog = null;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        // All decoding, native work and file output run on this thread. Every UI touch below goes
        // through a main-looper Handler.
        new Thread() {
            public void run() {
                try {
                    // mode 6 (HDR) needs a first pass over all images before combining them
                    boolean isFirstIteration = mode == 6;
                    ArrayList<Integer> averageList = new ArrayList<>();

                    Bitmap combinedBitmap = null;
                    ExtendedFile firstImageFile = null;
                    BitmapData firstBitmapData = null;

                    // There is no upper bound on i: the loop ends only when the preference lookup
                    // returns the empty default, meaning there are no more stored paths.
                    for (int i = 0; ; i++) {
                        final String imagePath = prefs.getString("clipboard" + i, "");
                        if (imagePath.equals("")) {
                            // first iteration calculates the average brightness of each image
                            // second one actually combines the bitmaps once the averages have been calculated
                            if (mode == 6 && isFirstIteration) {
                                // Setting i to -1 makes the continue's i++ restart the walk at
                                // "clipboard0" for the combining pass. For three images, i runs
                                // 0,1,2 for averages and then 0,1,2 again.
                                isFirstIteration = false;
                                i = -1;
                                continue;
                            }
                            break;
                        }

                        final ExtendedFile imageFile = new ExtendedFile(imagePath, context);
                        final boolean finalIsFirstIteration = isFirstIteration;
                        final int finalI = i;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String message = "";
                                if (finalIsFirstIteration && mode == 6)
                                    message = context.getString(R.string.preparingHDR) + " ";

                                // Progress is advanced only in the combining pass, so the HDR
                                // averaging pass does not fill the bar twice.
                                if (dialog != null) {
                                    dialog.setMessage(message + context.getString(R.string.openingImage) + " " + imageFile.getName());

                                    if ((!finalIsFirstIteration) || (mode != 6))
                                        dialog.setProgress(finalI);
                                }
                            }
                        });

                        Exif exif = ExifFactory.readFromFile(context, imageFile, false);
                        // The decode options depend on the pass and the mode: the averaging pass,
                        // mode 0 and all other modes each use their own decodeRaw setting.
                        BitmapData bitmapData = DecoderV2.decode(imageFile, DecoderInfoFactory.decodeRaw(context, exif, isFirstIteration ? 7 : mode == 0 ? 9 : 6));

                        if (mode == 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null)
                                        dialog.setMessage(context.getString(R.string.stackingApplyRawPorcessing).replace("%1", imageFile.getName()));
                                }
                            });
                            // Any failure of the default raw rendering is swallowed, and the frame
                            // keeps its decoded, unrendered data.
                            try {
                                bitmapData = XMPRenderer.renderDefaultRaw(context, bitmapData);
                            } catch (Throwable ignored) {
                            }
                        }

                        // One unreadable image aborts the whole stack: the toast is shown, the
                        // dialog is cancelled, and run returns without calling onStackingDone.
                        if (bitmapData == null || !bitmapData.isValid()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, context.getString(R.string.invalidFile).replace("%1", imageFile.getName()), Toast.LENGTH_LONG).show();
                                    if (dialog != null)
                                        dialog.cancel();
                                }
                            });
                            return;
                        }
                        // In the HDR first pass, only one brightness value per image is recorded.
                        // Its position in averageList equals the clipboard index, which the weight
                        // lookup below relies on.
                        if (mode == 6 && isFirstIteration) {// average
                            int currentAverage = Align.getAverage(bitmapData.getBitmap());
                            Debug.log("stack", "average " + currentAverage);
                            averageList.add(currentAverage);
                        } else {// combine
                            // The first valid frame becomes the base. Its file names the output
                            // and its data is later handed to developImage.
                            if (combinedBitmap == null) {
                                combinedBitmap = bitmapData.getBitmap();
                                firstImageFile = imageFile;
                                firstBitmapData = bitmapData;
                            }

                            // Outside panorama mode, every frame is forced to the first frame's
                            // dimensions. A 6000x4000 frame after a 4000x3000 first frame is
                            // scaled to 4000x3000.
                            if (mode != 0) {
                                if (bitmapData.getBitmap().getWidth() != combinedBitmap.getWidth() || bitmapData.getBitmap().getHeight() != combinedBitmap.getHeight()) {
                                    Debug.log("sizes", bitmapData.getWidth() + "x" + bitmapData.getHeight() + " - " + combinedBitmap.getWidth() + "x" + combinedBitmap.getHeight());
                                    bitmapData.setBitmap(BitmapOperations.scaleBitmap(bitmapData.getBitmap(), combinedBitmap.getWidth(), combinedBitmap.getHeight(), 1), true);
                                }
                            }

                            if (mode == 0 || mode == 2) { // panorama and median frames are collected by the native renderer
                                if (mode == 0) {
                                    if (panoramaResolution != 0) {
                                        Debug.log("stitching", "old size: " + bitmapData.getBitmapSize());
                                        // Panorama frames are reduced toward the chosen pixel
                                        // count before being handed to the native renderer, which
                                        // bounds the memory the stitch needs.
                                        bitmapData = bitmapData.scale(panoramaResolution, 2);
                                        Debug.log("stitching", "new size: " + bitmapData.getBitmapSize());
                                    }
                                }
                                NativeRenderer.addBitmap(bitmapData.getBitmap(), 0.0f);
                                // The Java copy is released right after handing it over, so only
                                // the native side holds the frames until stitching or the median
                                // runs.
                                bitmapData.recycle();
                            } else if (combinedBitmap != bitmapData.getBitmap()) {
                                float weight = 0;
                                if (mode == 6) {
                                    // The HDR weight places this frame's brightness between the
                                    // darkest and brightest frames. For averages [80,120,200], the
                                    // range is 120 and frame 1 gets (120-80)/120 = 0.33. When all
                                    // averages are equal, the weight stays 0.
                                    float range = getMax(averageList) - getMin(averageList);
                                    if (range != 0)
                                        weight = (averageList.get(i) - getMin(averageList)) / range;
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.setMessage(context.getString(R.string.combiningImage).replace("%1", imageFile.getName()));
                                        }
                                    }
                                });

                                Debug.log("stacking", "adding image " + imageFile.getName() + " with value " + weight);
                                // Each call passes the untouched first frame, the running result,
                                // the new frame, its index, the mode, the weight and the align
                                // flag, and its return value replaces combinedBitmap for the next
                                // iteration.
                                combinedBitmap = Align.combineBitmaps(firstBitmapData.getBitmap(), combinedBitmap, bitmapData.getBitmap(), i, mode, weight, align);
                                bitmapData.recycle();
                            }
                        }
                    }

                    if (mode == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.setMessage(context.getString(R.string.stitchingPanorama));
                            }
                        });

                        // Stitching works only on the frames collected through addBitmap. Its null
                        // result is the failure signal handled next.
                        combinedBitmap = NativeRenderer.stichBitmapsAbstract(-1);

                        if (combinedBitmap == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.panoramaFail, Toast.LENGTH_LONG).show();
                                    if (dialog != null)
                                        dialog.cancel();
                                    onStackingDone.onStackingDone(null);
                                }
                            });
                            return;
                        }
                    }

                    if (mode == 2) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.setMessage(context.getString(R.string.combiningMedian));
                            }
                        });
                        // Produces the median from the frames collected through addBitmap, with
                        // the align flag passed on.
                        combinedBitmap = NativeRenderer.generateMedianAbstract(align);
                        // A failed median cancels the dialog and reports null to the callback.
                        if (combinedBitmap == null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null)
                                        dialog.cancel();
                                    onStackingDone.onStackingDone(null);
                                }
                            });
                            return;
                        }
                    }

                    // Every mode except panorama finishes through developImage. The return also
                    // ends run before the shared dialog cancel at the bottom.
                    if (mode != 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.setMessage(context.getString(R.string.combiningPrepare));
                            }
                        });
                        final ExtendedFile dest = developImage(context, firstBitmapData, combinedBitmap);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onStackingDone.onStackingDone(dest);
                            }
                        });
                        return;
                    }

                    // Only panorama reaches this point. firstImageFile is null when the clipboard
                    // held no paths, and then nothing is saved and only the dialog is cancelled.
                    if (firstImageFile != null) {
                        openGallery(context);
                        String imageNewName = getStackedName(context, firstImageFile, outFormat);
                        ExtendedFile imageNew;
                        // The result is written beside the first source image, named from it and
                        // the chosen output format.
                        imageNew = firstImageFile.getParentFile().getOverwriteFilename(imageNewName, 2);

                        // An unwritable destination folder ends the run with a toast and closes
                        // the activity, without calling onStackingDone.
                        if (!imageNew.getParentFile().checkAccess()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.destFolderNotWritableInfo, Toast.LENGTH_LONG).show();
                                    if (context instanceof Activity)
                                        ((Activity) context).finish();
                                }
                            });
                            return;
                        }

                        final ExtendedFile finalImageNew = imageNew;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.setProgress(dialog.getMax());
                                    dialog.setMessage(context.getString(R.string.stackingSaving).replace("%1", finalImageNew.getName()));
                                }
                            }
                        });

                        OutputStream outputStream = imageNew.getOutputStream();
                        ExportWorkerActivity.exportToFile(new BitmapData(context, combinedBitmap, 1), outputStream, imageNew, outFormat, 100);
                        outputStream.close();

                        // copy the EXIF data for formats that can hold it
                        if (outFormat == 0 || outFormat == 4) {
                            Bitmap finalExifBmp = combinedBitmap;

                            ExifFactory.copy(context, firstImageFile, imageNew, ExifFactory.scaleBitmapForThumbnail(finalExifBmp), new Point(finalExifBmp.getWidth(), finalExifBmp.getHeight()), null);
                        }

                        new LibraryWorker(context, 9).addImageToLibrary(imageNew);

                        Thread.sleep(500);

                        final ExtendedFile finalImageNew1 = imageNew;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The cast requires context to be an ImageStatusActivity, as the
                                // javadoc states; any other context makes this main-thread
                                // runnable throw.
                                KeyboardHelper.quickView((ImageStatusActivity) context, finalImageNew1.toString());
                                onStackingDone.onStackingDone(finalImageNew1);
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.outOfMemory).replace("%1", ""), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.cancel();
                    }
                });
            }
        }.start();
    }
}
