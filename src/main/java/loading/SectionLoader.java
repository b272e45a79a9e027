/*
 * Lists and sorts a folder's subdirectories on its own thread, then posts the result, together
 * with this loader, to TaskRunnable kind 1 on the UI thread.
 */
package loading;

import android.widget.LinearLayout;

import app.dispatch2.TaskRunnable;
import app.filebrowser.ExtendedFile;
import app.gallery2.ActivityHolder;
import app.gallery2.FolderListThread;

import java.util.Collections;
import java.util.List;

/**
 * Lists the subfolders of the sidebar row at index off the UI thread, sorted like an expanded
 * subfolder list; TaskRunnable kind 1 then attaches them below the row (container).
 */
public final class SectionLoader extends Thread {
    public final ActivityHolder state;
    public final int index;
    public final LinearLayout container;
    public final ExtendedFile folder;

    public SectionLoader(ActivityHolder state, int index, LinearLayout container, ExtendedFile folder) {
        this.state = state;
        this.index = index;
        this.container = container;
        this.folder = folder;
    }

    @Override
    public void run() {
        List<ExtendedFile> folders = folder.listDirectories();
        // listDirectories may return null, and null is passed on unsorted, so TaskRunnable
        // receives either null or a sorted list.
        if (folders != null) {
            Collections.sort(folders, FolderListThread.FOLDER_ORDER);
        }
        // Sorting stays on this thread, so the UI thread only has to attach the rows.
        state.activity.runOnUiThread(new TaskRunnable(this, 1, folders));
    }
}
