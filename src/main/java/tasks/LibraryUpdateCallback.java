/*
 * Chains folder scans. Each run passes the folder at next to library.update, with this callback as
 * the one to call when it finishes, so the scans run one after another until next reaches the
 * array length.
 */
package tasks;

import app.filebrowser.ExtendedFile;
import library.LibraryManager;

/**
 * Runs each time a library folder scan has finished and starts the scan of the next folder of the
 * list (the first one was started by the caller), with the same preview setting and flags.
 */
public final class LibraryUpdateCallback implements Runnable {
    public final LibraryManager library;
    public final ExtendedFile[] folders;
    public final boolean generatePreviews;
    public final int flags;
    /** The folder scanned next. */
    public int next = 1;

    public LibraryUpdateCallback(LibraryManager library, ExtendedFile[] folders, boolean generatePreviews, int flags) {
        this.library = library;
        this.folders = folders;
        this.generatePreviews = generatePreviews;
        this.flags = flags;
    }

    @Override
    public void run() {
        // With three folders: the caller scans folder 0, the first run scans 1, the second scans
        // 2, and the third finds next at 3 and does nothing.
        if (next < folders.length) {
            library.update(folders[next++], generatePreviews, flags, this);
        }
    }
}
