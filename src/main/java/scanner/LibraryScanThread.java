/*
 * Background library scan. run reads the previews flag from the intent, then walks startPath
 * depth-first and passes each image file to worker.addFile with updateMode. It then queries the
 * library table for rows under the start path and removes those whose files are gone. Each added
 * file increments count and posts onProgress, and onDone is posted once at the end, whether the
 * scan finished, failed or was cancelled. Setting cancelled from another thread stops both walks
 * before the next entry.
 */
package scanner;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.elrelia.component.persistence.PhotoDatabase;

import app.filebrowser.ExtendedFile;
import metadata.ExtraHolder;

import java.util.List;

/**
 * Scans a folder and its subfolders into the library: every image file is added or updated, rows
 * of files that are gone are removed. The binding intent's "previews" extra asks for previews.
 * Progress (files done) and the end are posted through the handler to onProgress and onDone.
 */
public final class LibraryScanThread extends Thread {
    public final Service service;
    public final Handler handler;
    public final ExtendedFile startPath;
    public final ExtraHolder worker;
    public final int updateMode;
    public final Intent intent;
    /**
     * Volatile so that a cancel set from the binding side is seen by this thread's loops without
     * locking.
     */
    public volatile boolean cancelled;
    /**
     * Incremented on this thread; volatile so that code reading it from the handler's thread sees
     * the latest value.
     */
    public volatile int count;
    public Runnable onProgress;
    public Runnable onDone;

    public LibraryScanThread(Service service, Handler handler, ExtendedFile startPath, ExtraHolder worker, int updateMode, Intent intent) {
        this.service = service;
        this.handler = handler;
        this.startPath = startPath;
        this.worker = worker;
        this.updateMode = updateMode;
        this.intent = intent;
    }

    @Override
    public void run() {
        boolean previews = intent.getBooleanExtra("previews", false);
        try {
            if (startPath != null) {
                scan(startPath, previews);
                // Runs after the walk, so rows for files just added already exist and only
                // vanished files are removed. After a cancel the query still runs, but the removal
                // loop stops at its first check.
                removeDeleted(startPath);
            }
        } catch (Throwable e) {
            Log.e("library", "scan failed", e);
        }
        post(onDone);
    }

    private void scan(ExtendedFile folder, boolean previews) {
        List<ExtendedFile> files = folder.listFiles();
        // A null listing skips that folder silently rather than ending the scan.
        if (files == null) {
            return;
        }
        for (ExtendedFile file : files) {
            if (cancelled) {
                return;
            }
            if (file.isDirectory()) {
                scan(file, previews);
            } else if (file.isImageFile()) {
                worker.addFile(file, null, null, previews, updateMode);
                count++;
                post(onProgress);
            }
        }
    }

    /** Drops the rows of files below the folder that no longer exist. */
    private void removeDeleted(ExtendedFile folder) {
        // LIKE with the path plus % matches every row whose path starts with that text, so /a/b%
        // also matches /a/bc/x.jpg; those rows are only checked the same way as the rest.
        android.database.Cursor cursor = PhotoDatabase.database.rawQuery("SELECT path FROM library WHERE path LIKE ?", new String[]{folder.getCanonicalPath() + "%"});
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        // All paths are collected and the cursor is closed before any removal, so the deletes
        // never run while the query is still open.
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        for (String path : paths) {
            if (cancelled) {
                return;
            }
            PhotoDatabase.removeIfDeleted(ExtendedFile.fromPath(service, path));
        }
    }

    private void post(Runnable runnable) {
        // With a null handler or callback the post is silently dropped, so no progress or end is
        // reported.
        if (runnable != null && handler != null) {
            handler.post(runnable);
        }
    }
}
