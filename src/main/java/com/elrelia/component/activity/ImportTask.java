/*
 * Copies selected camera items into the import folder on a worker thread; each item is either an
 * MTP object on a connected device or a file. For each item it posts progress to the UI and sends
 * the handler a message with a thumbnail and a label. It then transfers the item into a temp file,
 * names it from the export preferences and moves it into place. Names of items that fail are
 * collected. At the end the import dialog is cancelled, and the run either reports those names or
 * opens the gallery on the import folder.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.mtp.MtpObjectInfo;
import android.os.Handler;
import android.os.Message;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.persistence.DatabasePreference;
import com.elrelia.component.persistence.ExportPreference;
import com.elrelia.component.persistence.PhotoDatabase;

import app.gallery2.CameraToggle;
import decoder.ImageDecoder;
import app.filebrowser.ExtendedFile;
import metadata.ExtraHolder;
import app.gallery.WorkerThread;
import app.work.TaskRunnable;

import java.util.ArrayList;

public final class ImportTask extends WorkerThread {
    public final cameraImport camera;
    public final long[] objectIds;
    public final CameraToggle importContext;
    public final int mode;
    public final int deleteAfter;
    public final ExtraHolder callback;

    public ImportTask(cameraImport cameraImport, long[] jArr, CameraToggle cameraToggle, int i, int i2, ExtraHolder extraHolder) {
        this.camera = cameraImport;
        this.objectIds = jArr;
        this.importContext = cameraToggle;
        this.mode = i;
        this.deleteAfter = i2;
        this.callback = extraHolder;
    }

    @Override // app.gallery.WorkerThread
    public final void run() {

        cameraImport cameraImport = this.camera;
        Handler handler = cameraImport.secondHandler;

        ArrayList arrayList = new ArrayList<>();
        long[] jArr = this.objectIds;

        int i = 0;
        // Each id is cast to int and used as an index into the import context's item list. The
        // counter i is the item's position in this run and feeds both the progress runnable and
        // the file name sequence.
        for (long j : jArr) {
            Object obj = this.importContext.items.get((int) j);
            cameraImport.runOnUiThread(new DeferredUiRunnable(this, i, 4));
            long length;
            String name;
            Bitmap bitmap;
            int objectHandle;
            ExtendedFile extendedFile;
            if (obj instanceof MtpObjectInfo) {

                MtpObjectInfo mtpObjectInfo = (MtpObjectInfo) obj;
                name = mtpObjectInfo.getName();
                length = 0L;
                // If reading the size or handle throws, the handle becomes -1, so no MTP transfer
                // is tried later. The length keeps whatever was read before the throw, possibly 0,
                // and a length of 0 turns off the size check further down.
                try {
                    length = mtpObjectInfo.getCompressedSize();
                    objectHandle = mtpObjectInfo.getObjectHandle();
                } catch (Throwable unused) {
                    objectHandle = -1;
                }
                bitmap = null;
                extendedFile = null;
            } else {
                extendedFile = (ExtendedFile) obj;
                name = extendedFile.getName();
                length = extendedFile.getLength();
                // Files get a preview decoded up front. If decoding returns null or invalid data,
                // the message carries a null bitmap.
                BitmapData bitmapDecode = ImageDecoder.decode(extendedFile, ImageDecoder.createDefaultThumbInfo(cameraImport.context, 20000));
                if (bitmapDecode != null && bitmapDecode.isValid()) {
                    bitmap = bitmapDecode.getBitmap();
                    objectHandle = -1;
                } else {
                    objectHandle = -1;
                    bitmap = null;
                }
            }
            // An interrupt ends the run before this item is transferred. The dialog is not
            // cancelled and neither the summary nor the gallery launch follows.
            if (isInterrupted()) {
                return;
            }
            // A failure while importing an item skips that item.
            ExtendedFile extendedFileCreateTemp = null;
            try {
                ExtendedFile child = new ExtendedFile(cameraImport.context, name);
                int i2 = this.mode;
                if (i2 == 0) {
                    DatabasePreference databasePreference = cameraImport.buildExportPreference();
                    int i3 = renameActivity.NO_REQUEST;
                    // Without EXIF placeholders the final name is known before the transfer,
                    // so files that are already present are skipped.
                    if (!renameActivity.hasExifPlaceholder(databasePreference.getString("renamingString", "#File-Edit"))) {
                        ExportPreference exportPreference = cameraImport.buildExportPreference();
                        cameraImport cameraImport2 = cameraImport.activity;
                        String baseName = child.getBaseName();
                        // This name is built without a source file, only from the item, base name
                        // and counter, and the original extension is appended. The existence test
                        // goes through getUniqueChild with the current mode.
                        String string = renameActivity.buildFileNameFromPreferences(exportPreference, cameraImport2, null, obj, baseName, i) + "." + child.getExtension();
                        if (cameraImport.importFolder.getUniqueChild(i2, string).exists()) {
                            Message message = new Message();
                            Object[] objArr = new Object[2];
                            objArr[0] = bitmap;
                            objArr[1] = !string.equals(name) ? name + "\n(" + string + ")" : name;
                            message.obj = objArr;
                            // The counter is advanced here because continue skips the increment at
                            // the end of the loop. The skipped item still gets a message, labelled
                            // with the original name and the new name in parentheses on a second
                            // line when the two differ, e.g. IMG_1.JPG then (Trip_1.JPG).
                            i++;
                            handler.sendMessage(message);
                            continue;
                        }
                    }
                }
                if (obj instanceof MtpObjectInfo) {
                    MtpObjectInfo mtpObjectInfo = (MtpObjectInfo) obj;
                    try {
                        // For MTP items the device thumbnail replaces the bitmap only when the
                        // object reports a thumbnail size and an image width. Any failure here
                        // leaves the bitmap null.
                        if (mtpObjectInfo.getThumbCompressedSize() != 0 && mtpObjectInfo.getImagePixWidth() != 0) {
                            byte[] thumbnail = cameraImport.mtpDevice.getThumbnail(mtpObjectInfo.getObjectHandle());
                            bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                        }
                    } catch (Throwable unused) {
                    }
                }
                boolean imported;
                // The transfer lands in a temp file first so the final name below can be built
                // from the transferred file. The temp file is deleted on each following path,
                // including the catch.
                extendedFileCreateTemp = ExtendedFile.createTemp(cameraImport.context, child);
                if (objectHandle != -1) {
                    imported = cameraImport.mtpDevice.importFile(objectHandle, extendedFileCreateTemp.getPath());
                } else {
                    imported = false;
                }
                // A file source overwrites the MTP result; for files the handle is -1, so only
                // this copy decides imported.
                if (extendedFile != null) {
                    imported = ExtendedFile.copyFile(cameraImport.context, extendedFile, extendedFileCreateTemp, -1, null);
                }
                // Unlike the pre-check, the final name is built with the temp file passed in and
                // takes the temp file's extension.
                String strE = renameActivity.buildFileNameFromPreferences(cameraImport.buildExportPreference(), cameraImport.activity, extendedFileCreateTemp, obj, child.getBaseName(), i) + "." + extendedFileCreateTemp.getExtension();
                ExtendedFile child2 = cameraImport.importFolder.getUniqueChild(i2, strE);
                Message message2 = new Message();
                Object[] objArr2 = new Object[2];
                objArr2[0] = bitmap;
                objArr2[1] = !strE.equals(name) ? name + "\n(" + strE + ")" : name;
                message2.obj = objArr2;
                handler.sendMessage(message2);
                // In mode 0 an existing target drops the item as a duplicate: only the temp file
                // is removed, and the item is neither listed as failed nor added to the library.
                if (i2 == 0 && child2.exists()) {
                    extendedFileCreateTemp.delete();
                } else {
                    if (imported) {
                        child2.getParentFile().createDirectory();
                        // The parent directory is created before the move. The last move argument
                        // is true only in mode 1.
                        extendedFileCreateTemp.moveToWithOptions(child2, null, cameraImport.context, false, i2 == 1);
                    }
                    // An incomplete copy counts as failed.
                    if (length > 0L && child2.getLength() != length) {
                        child2.delete();
                        imported = false;
                    }
                    extendedFileCreateTemp.delete();
                    if (!imported) {
                        arrayList.add(child2.getName());
                    }
                    if (imported) {
                        // The source is deleted only after a successful import and only when
                        // deleteAfter is 1. For MTP items the device object is removed and for
                        // files the source file. A false result posts a UI notice with the item
                        // name.
                        if (this.deleteAfter == 1) {
                            boolean deleted = objectHandle != -1 ? cameraImport.mtpDevice.deleteObject(objectHandle) : false;
                            if (extendedFile != null) {
                                deleted = extendedFile.delete();
                            }
                            if (!deleted) {
                                cameraImport.runOnUiThread(new TaskRunnable(this, 20, name));
                            }
                        }
                    }
                    // These two calls run for every item that reaches this branch, including ones
                    // listed as failed above.
                    this.callback.addFile(child2, null, null, true, 2);
                    PhotoDatabase.addToMediaStore(cameraImport.context, child2, null);
                }
            } catch (Throwable th) {
                // Any throw during an item records its original name rather than the target name,
                // and removes the temp file if one was created.
                arrayList.add(name);
                if (extendedFileCreateTemp != null) {
                    extendedFileCreateTemp.delete();
                }
            }
            i++;
        }
        cameraImport.importDialog.cancel();
        // Failures keep the user on this screen with the list of names. Only a run with no
        // failures finishes with result -1 (RESULT_OK) and opens the gallery on the import folder
        // with the sidebar hidden.
        if (!arrayList.isEmpty()) {
            cameraImport.runOnUiThread(new TaskRunnable(this, 21, arrayList));
            return;
        }

        Intent intent = new Intent(cameraImport.context, (Class<?>) Gallery.class);
        intent.putExtra("path", cameraImport.importFolder.toString());
        intent.putExtra("hideSidebar", true);

        cameraImport.finishWithResult(-1);
        cameraImport.startActivity(intent);
    }
}
