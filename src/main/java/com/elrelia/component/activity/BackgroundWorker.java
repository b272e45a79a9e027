/*
 * Runs one of several background jobs on its own thread, chosen by mode, and reads its four
 * untyped fields differently in each job. The jobs store a scaled raw preview, list an image's
 * virtual copies, copy a file to open it in another app, process or restore a list of files,
 * decode a bitmap, or prepare files for sharing. Results reach the UI through runnables posted to
 * the main looper, through runOnUiThread or through a view's post. The two five-argument
 * constructors assign their arguments to the fields in different orders, so each caller must use
 * the one that matches the casts its mode makes in run.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrelia.component.decoder.BitmapOperations;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.exif.Exif;
import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import callbacks.CompletionRunnable;
import decoder.ImageDecoder;
import app.filebrowser.ExtendedFile;
import app.filebrowser.ListConsumer;
import app.filebrowser.StorageUtils;
import metadata.ExtraHolder;
import actions.FileActionHost;
import app.crop.XmpSidecar;
import app.dispatch2.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BackgroundWorker extends Thread {
    /**
     * Selects the job in run; 0 to 5 have their own cases and any other value runs the share
     * preparation.
     */
    public final int mode;
    /**
     * The four fields are cast in run to the types the selected mode expects, and a mismatch fails
     * with a ClassCastException on the worker thread.
     */
    public final Object context;
    public final Object photo;
    public final Object payload;
    public final Object extra;

    /**
     * Always builds a mode 4 decode job; the image view and layout are kept only for the runnable
     * that receives the bitmap.
     */
    public BackgroundWorker(FileActionHost fileActionHost, ExtendedFile extendedFile, ImageView imageView, LinearLayout linearLayout) {
        this.mode = 4;
        this.context = fileActionHost;
        this.photo = extendedFile;
        this.payload = imageView;
        this.extra = linearLayout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ExtendedFile extendedFile = (ExtendedFile) photo;
                Develop develop = (Develop) context;
                try {
                    // The scaled copy, not the full payload bitmap, is what gets stored as the raw
                    // preview.
                    BitmapData scale = ((BitmapData) payload).scale(1500000, 2);
                    new ExtraHolder((Context) develop.activity, 5).addFile((ExtendedFile) photo, (Exif) extra, null, true, 1);
                    // getClass throws a NullPointerException when the database is null, which the
                    // catch below turns into a logged failure.
                    develop.database.getClass();
                    // Inserts only when no preview exists yet, so running this job again for the
                    // same file stores nothing new.
                    if (!PhotoDatabase.hasRawPreview(extendedFile)) {
                        develop.database.getClass();
                        PhotoDatabase.insertRawPreview(extendedFile, scale);
                    }
                    Log.d("raw preview", "inserted raw into library " + extendedFile.getName());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                ViewGroup viewGroup = (ViewGroup) extra;
                Develop develop2 = (Develop) context;
                XmpSidecar xmpSidecar = (XmpSidecar) payload;
                // Finds the first free sidecar index counting up from 1; with sidecars 1, 2 and 3
                // on disk the loop stops at 4.
                int i = 1;
                while (xmpSidecar.getSidecarFile(i).exists()) {
                    i++;
                }
                // z is true only when indices 1 to 19 are all taken in a row, so the first free
                // index is 20 or more.
                boolean z = i >= 20;
                ArrayList arrayList = new ArrayList();
                // Collects every existing copy in 1 to 19, gaps included, unlike the scan above,
                // which stops at the first gap.
                for (int i2 = 1; i2 < 20; i2++) {
                    if (xmpSidecar.getSidecarFile(i2).exists()) {
                        Object labels = XmpSidecar.colorLabels;
                        Context sidecarContext = xmpSidecar.context;
                        ExtendedFile sourceFile = xmpSidecar.sourceFile;
                        // Each copy is a new sidecar with these fields reset, then initialised for
                        // its own index from the parent's context and source file.
                        XmpSidecar copy = new XmpSidecar();
                        copy.sidecarIndex = 0;
                        copy.dcrawInfo = null;
                        copy.subjectsSet = false;
                        copy.dcrawLoaded = false;
                        copy.lensProfiles = null;
                        copy.lensProfile = null;
                        copy.init(sidecarContext, sourceFile, false, null, i2);
                        arrayList.add(copy);
                    }
                }
                // The task gets the parent sidecar, the view held in photo and the z flag, and
                // runs on the UI thread while this thread goes on waiting.
                develop2.runOnUiThread(new DevelopTask(this, xmpSidecar, (View) photo, z, 1));
                // Wait until the develop preview is ready before building the copy thumbnails
                while (true) {
                    // bitmapData is read again on every pass because the UI thread may set it
                    // while this loop polls.
                    BitmapData bitmapData = develop2.bitmapData;
                    if (bitmapData != null && bitmapData.isValid()) {
                        int height = viewGroup.getHeight();
                        // The pixel target is four times the square of the container height, so a
                        // 100 pixel high container asks for 40000; the thumbnails are built on the
                        // UI thread through the container's post.
                        viewGroup.post(new VirtualCopyPopulator(this, (XmpSidecar) payload, arrayList, develop2.bitmapData.scale(viewGroup.getHeight() * height * 4, 2), viewGroup));
                        return;
                    }
                    try {
                        // Polls every 10 ms; an interrupt ends the wait without building the
                        // thumbnails.
                        Thread.sleep(10);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
            case 2:
                GalleryFragment galleryFragment = (GalleryFragment) payload;
                // The temporary copy is stored on the fragment so it still points at the copied
                // file when the chooser result comes back.
                galleryFragment.pendingFolder = ExtendedFile.createTemp(galleryFragment.getHostContext(), (ExtendedFile) photo);
                // Copies with a progress reporter bound to the dialog held in context; on failure
                // the dialog is dismissed unless the worker was interrupted.
                if (!ExtendedFile.copyFile(galleryFragment.getHostContext(), (ExtendedFile) photo, galleryFragment.pendingFolder, -1, new ProgressReporter((ProgressDialog) context, 1))) {
                    if (!isInterrupted()) {
                        ((ProgressDialog) context).dismiss();
                    }
                    return;
                }
                Intent intent = (Intent) extra;
                // The chooser gets the temporary copy as a file URI, typed with the source file's
                // MIME type.
                intent.setDataAndType(Uri.fromFile(galleryFragment.pendingFolder.file), ((ExtendedFile) photo).getMimeType());
                if (!isInterrupted()) {
                    try {
                        // Any throwable here, such as no app to handle the type, is only logged,
                        // and the dialog is still dismissed.
                        galleryFragment.startActivityForResult(Intent.createChooser(intent, galleryFragment.getString(R.string.chooseApp)), 2);
                    } catch (Throwable e3) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(galleryFragment.pendingFolder.getPath());
                        sb.append(" ");
                        Log.d("no handler", sb + ((ExtendedFile) photo).getMimeType());
                    }
                    ((ProgressDialog) context).dismiss();
                    return;
                }
                // Interrupted after a successful copy, no chooser starts and the dialog stays up.
                return;
            case 3:
                int i3 = 0;
                // For each file a progress runnable carrying its index is posted before the file
                // is processed; posts to the main looper run in order, so the completion posted
                // after the loop arrives after every progress update.
                for (Object item : (ArrayList) payload) {
                    ExtendedFile extendedFile2 = (ExtendedFile) item;
                    new Handler(Looper.getMainLooper()).post(new androidx.activity.h_2(this, i3, extendedFile2, 5));
                    ((FileActionHost) context).processFile(extendedFile2);
                    i3++;
                }
                new Handler(Looper.getMainLooper()).post(new CompletionRunnable(this, 7));
                return;
            case 4:
                Bitmap bitmap = null;
                try {
                    // Decodes the full image rather than a thumbnail, with no preferred size,
                    // rotation applied, raw decoding allowed and any Exif read.
                    DecoderInfo decoderInfo = new DecoderInfo((Context) ((FileActionHost) context).context);
                    decoderInfo.decodeThumb = false;
                    decoderInfo.preferedSize = -1;
                    decoderInfo.rotate = true;
                    decoderInfo.rawDecodingAllowed = true;
                    decoderInfo.readExif = DecoderInfo.EXIF_ANY;
                    BitmapData decode = ImageDecoder.decode((ExtendedFile) photo, decoderInfo);
                    if (decode != null) {
                        bitmap = decode.getBitmap();
                    }
                    if (bitmap != null) {
                        // limitSize is called with 1024 and the one-step filtered mode.
                        bitmap = BitmapOperations.limitSize(bitmap, 1024, BitmapOperations.SCALE_MODE_ONE_STEP_FILTERED);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // The result is handed to the main thread in a TaskRunnable of kind 9.
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 9, bitmap));
                return;
            case 5:
                FileActionHost host = (FileActionHost) context;
                int i4 = 0;
                for (Object item : (ArrayList) payload) {
                    ExtendedFile extendedFile3 = (ExtendedFile) item;
                    new Handler(Looper.getMainLooper()).post(new androidx.activity.h_2(this, i4, extendedFile3, 6));
                    String path = extendedFile3.getPath();
                    ExtendedFile recycleRoot = host.getRecycleRoot();
                    Context hostContext = (Context) host.context;
                    // The restore target is the file's path with the recycle root's path cut off
                    // its front, so a root of /r and a file /r/pics/a.jpg give /pics/a.jpg.
                    String target = path.substring(recycleRoot.getPath().length());
                    Log.d("recycle", "restore " + extendedFile3.getPath() + " to " + target);
                    ExtendedFile destination = new ExtendedFile(hostContext, target);
                    // The image goes back to its folder, which is made again when it is gone.
                    destination.getParentFile().createDirectories();
                    extendedFile3.moveTo(destination);
                    // The sidecar's target is derived the same way, by cutting the recycle root's
                    // length off its path.
                    String sidecarPath = XmpSidecar.findSidecar(hostContext, extendedFile3).getPath().substring(host.getRecycleRoot().getPath().length());
                    ExtendedFile sidecarTarget = new ExtendedFile(hostContext, sidecarPath);
                    XmpSidecar.findSidecar(hostContext, extendedFile3).moveTo(sidecarTarget);
                    i4++;
                }
                // The completion runnable is posted once the whole list is handled.
                new Handler(Looper.getMainLooper()).post(new CompletionRunnable(this, 8));
                return;
            default:
                FragmentActivity activity = (FragmentActivity) payload;
                File externalCacheDir = activity.getExternalCacheDir();
                List<ExtendedFile> list = (List) photo;
                long currentTimeMillis = System.currentTimeMillis();
                ProgressReporter progressReporter = new ProgressReporter(this, 2);
                ArrayList arrayList2 = null;
                // Without an external cache dir no list is built and null is passed to the UI
                // runnable below.
                if (externalCacheDir != null) {
                    File file = new File(externalCacheDir, "share");
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        // Drop shared copies older than one day
                        for (File file2 : listFiles) {
                            // Removes, recursively, any entry under share modified more than
                            // 86400000 ms (24 hours) before this run.
                            if (currentTimeMillis - file2.lastModified() > 86400000L) {
                                StorageUtils.deleteRecursively(file2);
                            }
                        }
                    }
                    // Each run gets its own folder named after the start time, and if that exists
                    // tries time-1, time-2 and so on.
                    File file3 = new File(file, Long.toString(currentTimeMillis));
                    int i5 = 1;
                    while (file3.exists()) {
                        file3 = new File(file, currentTimeMillis + "-" + i5);
                        i5++;
                    }
                    arrayList2 = new ArrayList();
                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else {
                            ExtendedFile extendedFile4 = (ExtendedFile) it.next();
                            // An interrupt is checked before each file and turns the result into
                            // null.
                            if (Thread.currentThread().isInterrupted()) {
                                arrayList2 = null;
                                break;
                            }
                            // Files that are not on SMB are shared as they are; only SMB files get
                            // copied.
                            if (!extendedFile4.isSmb()) {
                                arrayList2.add(extendedFile4);
                            } else {
                                // Network files are copied into the local cache before sharing
                                File file4 = new File(file3, Integer.toString(arrayList2.size()));
                                // Any failed mkdirs or failed copy drops the whole list to null
                                // rather than sharing part of it.
                                if (!file4.mkdirs()) {
                                    arrayList2 = null;
                                    break;
                                }
                                Object cache = ExtendedFile.listCache;
                                ExtendedFile extendedFile5 = new ExtendedFile(extendedFile4.appContext, new File(file4, extendedFile4.getName()));
                                if (!ExtendedFile.copyFile(extendedFile4.appContext, extendedFile4, extendedFile5, -1, progressReporter)) {
                                    arrayList2 = null;
                                    break;
                                }
                                arrayList2.add(extendedFile5);
                            }
                        }
                    }
                }
                // The UI runnable gets the dialog, the list (null on failure or abort) and the
                // ListConsumer from context, and is skipped entirely if the worker was
                // interrupted.
                if (!isInterrupted()) {
                    activity.runOnUiThread(new MultiActionRunnable((ProgressDialog) extra, arrayList2, activity, (ListConsumer) context, 4));
                    return;
                }
                return;
        }
    }

    /**
     * The boolean is not used; fields are filled as payload, photo, extra, context.
     */
    public BackgroundWorker(Object obj, Object obj2, Object obj3, Object obj4, int i, boolean z) {
        this.mode = i;
        this.payload = obj;
        this.photo = obj2;
        this.extra = obj3;
        this.context = obj4;
    }

    /**
     * Fields are filled as context, payload, photo, extra, an order different from the constructor
     * above.
     */
    public BackgroundWorker(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.mode = i;
        this.context = obj;
        this.payload = obj2;
        this.photo = obj3;
        this.extra = obj4;
    }
}
