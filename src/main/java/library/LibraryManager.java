/*
 * Maintains the catalogue in the PhotoDatabase tables library and libraryRaw. A folder scan is
 * handed to LibraryService by binding to it with the folder path, update mode and preview switch
 * as intent extras. The service's binder exposes the scan thread, and its completion unbinds and
 * then fires the caller's callback. The two pruning methods each start their own thread: they copy
 * every catalogued path out of a closed cursor, delete rows one at a time, and post the callback
 * to the main looper at the end. clear is the only method that works synchronously.
 */
package library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elrelia.component.library.LibraryService;
import com.elrelia.component.persistence.PhotoDatabase;

import java.util.ArrayList;

import app.filebrowser.ExtendedFile;
import metadata.ExtraHolder;
import scanner.LibraryBinder;
import scanner.LibraryScanThread;

/**
 * Keeps the library catalogue: scans a folder into it through LibraryService, drops rows of files
 * that are gone, and clears it.
 */
public final class LibraryManager {
    public final Activity activity;
    public final int kind;
    /**
     * Built from the activity in the constructor, but every query in this class goes through the
     * static PhotoDatabase.database instead of this instance.
     */
    public final PhotoDatabase database;
    /** Handed to the scan as its update mode (ExtraHolder.UPDATE_EXIF_ONLY or UPDATE_ALL). */
    public int updateMode = ExtraHolder.UPDATE_ALL;

    public LibraryManager(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.database = new PhotoDatabase(activity);
    }

    /**
     * Scans folder (and its subfolders) into the library in the background; done runs on the main
     * thread when the scan has finished. flags are the library folder's flags (0: none).
     */
    public void update(ExtendedFile folder, boolean generatePreviews, int flags, Runnable done) {
        // Binding and the later unbind both use the application context, because unbindService
        // must be called on the same Context that made the binding.
        Context app = activity.getApplicationContext();
        Intent intent = new Intent(app, LibraryService.class);
        intent.putExtra("path", folder.toString());
        intent.putExtra("id", updateMode);
        intent.putExtra("previews", generatePreviews);
        // BIND_AUTO_CREATE starts the service if it is not already running; disconnection is
        // ignored.
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LibraryScanThread thread = ((LibraryBinder) service).thread;
                ServiceConnection connection = this;
                // The connection local holds the anonymous connection so this lambda can unbind
                // it; the lambda unbinds first and only then runs done.
                Runnable finished = () -> {
                    try {
                        app.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        // already unbound
                    }
                    if (done != null) {
                        done.run();
                    }
                };
                thread.onDone = finished;
                // The scan may have ended before the callback was set.
                if (!thread.isAlive()) {
                    // Posted to the main looper so done runs on the main thread here too.
                    new Handler(Looper.getMainLooper()).post(finished);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Drops the rows of library files that no longer exist; done runs on the main thread. */
    public void removeMissing(boolean all, Runnable done) {
        new Thread(() -> {
            // All paths are read into a list and the cursor is closed before any row is deleted,
            // so no delete runs while the query over the same table is still open.
            for (String path : listPaths("SELECT path FROM library", null)) {
                ExtendedFile file = ExtendedFile.fromPath(activity, path);
                // A path that no longer resolves to an ExtendedFile counts as missing, just like a
                // file that does not exist.
                if (file == null || !file.exists()) {
                    PhotoDatabase.database.delete("library", "path = ?", new String[]{path});
                }
            }
            finish(done);
        }).start();
    }

    /**
     * Drops the rows of files that lie outside every library folder (left from folders removed from
     * the library) and of files that no longer exist.
     */
    public void deleteOldFiles(boolean missingToo, Runnable done) {
        new Thread(() -> {
            // A null folder list leaves every row outside the library, so then all catalogue rows
            // are deleted.
            ExtendedFile[] folders = database.getLibraryFolders();
            for (String path : listPaths("SELECT path FROM library", null)) {
                boolean inLibrary = false;
                if (folders != null) {
                    for (ExtendedFile folder : folders) {
                        // The trailing slash keeps sibling folders apart: with folder
                        // /sdcard/DCIM, /sdcard/DCIM/a.jpg is inside but /sdcard/DCIM2/a.jpg is
                        // not.
                        if (path.startsWith(folder.toString() + "/")) {
                            inLibrary = true;
                            break;
                        }
                    }
                }
                // The file is resolved only when existence matters, that is when missingToo is set
                // and the row would otherwise stay; rows outside the library are deleted without
                // touching the file.
                ExtendedFile file = missingToo && inLibrary ? ExtendedFile.fromPath(activity, path) : null;
                if (!inLibrary || (missingToo && (file == null || !file.exists()))) {
                    PhotoDatabase.database.delete("library", "path = ?", new String[]{path});
                }
            }
            finish(done);
        }).start();
    }

    /** Empties the catalogue; the library folders stay. Runs on the calling thread. */
    public void clear() {
        PhotoDatabase.database.delete("library", null, null);
        PhotoDatabase.database.delete("libraryRaw", null, null);
    }

    private static ArrayList<String> listPaths(String sql, String[] args) {
        ArrayList<String> paths = new ArrayList<>();
        // Only column 0 is read, and the cursor is closed in finally even if reading a row throws.
        Cursor cursor = PhotoDatabase.database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    private static void finish(Runnable done) {
        if (done != null) {
            // A null done is allowed and skips the post; otherwise done always runs on the main
            // looper, whichever thread finished the work.
            new Handler(Looper.getMainLooper()).post(done);
        }
    }
}
