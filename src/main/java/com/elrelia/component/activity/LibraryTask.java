/*
 * Runs off the main thread behind a progress dialog. In mode 1 it pins the gallery filter to the
 * current folder and reads the metadata of that folder's image files. In every mode it then posts
 * a DeferredDialogAction on the UI thread, which gets the same fragment, dialog and mode.
 */
package com.elrelia.component.activity;

import android.app.Activity;

import java.util.List;

import app.filebrowser.ExtendedFile;
import app.gallery.Cancelable;
import metadata.ExtraHolder;

/**
 * Prepares the gallery behind a progress dialog, then updates it on the main thread
 * (DeferredDialogAction) and closes the dialog. Mode 1: the metadata of the current folder's
 * images is read into the catalogue, so its filters can offer their values. Mode 0: only the
 * title and filters of the library view are refreshed.
 */
public final class LibraryTask extends Thread {
    public final GalleryFragment fragment;
    public final Cancelable dialog;
    public final int mode;

    public LibraryTask(GalleryFragment fragment, Cancelable dialog, int mode) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            ExtendedFile folder = fragment.currentFolder;
            // files stays null when there is no current folder or its listing fails; the metadata
            // step is then skipped, but the UI step still runs.
            List<ExtendedFile> files = folder == null ? null : folder.listFiles();
            if (folder != null) {
                // outside the library the filter holds to this folder (its folder row stays hidden)
                fragment.filter.folder = new String[]{folder.getCanonicalPath()};
            }
            if (files != null) {
                ExtraHolder worker = new ExtraHolder(fragment.hostContext, 2);
                for (ExtendedFile file : files) {
                    // Subfolders and files that are not images are passed over.
                    if (!file.isDirectory() && file.isImageFile()) {
                        worker.addFile(file, null, null, false, ExtraHolder.UPDATE_EXIF_ONLY);
                    }
                }
            }
        }
        Activity activity = fragment.getActivity();
        // Once the fragment is detached, getActivity gives null and nothing is posted.
        if (activity != null) {
            activity.runOnUiThread(new DeferredDialogAction(fragment, dialog, mode));
        }
    }
}
