/*
 * Lists subfolders on its own thread so that a slow directory read never blocks the UI, then hands
 * the result to the UI thread.
 */
package app.gallery2;

import app.dispatch2.TaskRunnable;
import app.filebrowser.ExtendedFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the subfolders of one sidebar row off the UI thread, sorted case-insensitively by path;
 * TaskRunnable kind 2 then attaches them below the row on the UI thread, replacing the placeholder
 * list.
 */
public final class FolderListThread extends Thread {
    public static final Comparator<ExtendedFile> FOLDER_ORDER = new Comparator<ExtendedFile>() {
        @Override
        public int compare(ExtendedFile o1, ExtendedFile o2) {
            // Compares full paths in lower case, so "/a" sorts before "/B" because "/a" < "/b".
            return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
        }
    };

    public final ToggleClickListener builder;

    public FolderListThread(ToggleClickListener builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        // Takes the folder at builder.index from builder.pending; the element is cast, so pending
        // must hold ExtendedFile objects.
        final List<ExtendedFile> folders = ((ExtendedFile) builder.pending.get(builder.index)).listDirectories();
        // A null result is passed on unsorted; the list then shows its "no subfolders" row.
        if (folders != null) {
            Collections.sort(folders, FOLDER_ORDER);
        }
        // Sorting happens here, off the UI thread; only the finished list is posted.
        builder.activity.runOnUiThread(new TaskRunnable(this, 2, folders));
    }
}
