package app.gallery2;

import app.filebrowser.ExtendedFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the subfolders of one sidebar row off the UI thread, sorted case-insensitively by path,
 * then attaches them below the row on the UI thread, replacing the placeholder list.
 */
public final class FolderListThread extends Thread {
    // indent of an expanded subfolder list
    public static final int PADDING_SUBDIR = 20;

    public static final Comparator<ExtendedFile> FOLDER_ORDER = new Comparator<ExtendedFile>() {
        @Override
        public int compare(ExtendedFile o1, ExtendedFile o2) {
            return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
        }
    };

    public final ToggleClickListener toggle;

    public FolderListThread(ToggleClickListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void run() {
        final ToggleClickListener t = this.toggle;
        final List<ExtendedFile> folders = ((ExtendedFile) t.pending.get(t.index)).listDirectories();
        // A null result is passed on unsorted; the list then shows its "no subfolders" row.
        if (folders != null) {
            Collections.sort(folders, FOLDER_ORDER);
        }
        t.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolderSubList list = new FolderSubList(t.activity, t.host, folders, t.view.callback);
                list.setPadding(PADDING_SUBDIR, 0, 0, 0);
                t.view.slots[t.index] = list;
                t.container.addView(list);
                if (t.view.callback != null) {
                    t.view.callback.run();
                }
            }
        });
    }
}
