/*
 * Works through the clipboard entries stored in the preferences on a background thread, copying or
 * moving each image and then its sidecar into the gallery's current folder. It counts failures and
 * advances the shared paste count that the dialog shows. After the loop, a single UI-thread step
 * closes the dialog, empties the clipboard after a move, reports any failures with one toast and
 * reloads the list.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.ui.DoubleProgressDialog;

/**
 * Pastes the clipboard into the gallery's current folder: mode 0 copies the files, mode 1 moves
 * them (and the clipboard is emptied afterwards), each with its XMP sidecar. The dialog counts
 * the files; the list reloads at the end.
 */
public final class PasteThread extends Thread {
    public final SharedPreferences preferences;
    public final GalleryFragment fragment;
    public final int mode;
    public final DoubleProgressDialog progress;

    public PasteThread(SharedPreferences preferences, GalleryFragment fragment, int mode, DoubleProgressDialog progress) {
        this.preferences = preferences;
        this.fragment = fragment;
        this.mode = mode;
        this.progress = progress;
    }

    @Override
    public void run() {
        ExtendedFile folder = fragment.currentFolder;
        int failed = 0;
        for (int index = 0; ; index++) {
            // Entries are read from index 0 up to the first empty or absent key, so a gap ends the
            // paste; e.g. clipboard0 and clipboard1 set and clipboard2 missing gives two files.
            String path = preferences.getString("clipboard" + index, "");
            if (path.equals("")) {
                break;
            }
            ExtendedFile source = new ExtendedFile(fragment.hostContext, path);
            ExtendedFile target = new ExtendedFile(folder, source.getName());
            // The sidecar is looked up before the image is moved, while source still names the
            // image's present place.
            ExtendedFile sidecar = XmpSidecar.findSidecar(fragment.hostContext, source);
            boolean done = mode == 1 ? source.moveTo(target)
                    : ExtendedFile.copyFile(fragment.hostContext, source, target, -1, null);
            // A failed image skips its sidecar; a sidecar failure counts the file as failed even
            // though the image went across.
            if (done && sidecar != null && sidecar.exists()) {
                // the develop settings go along, as the recycle bin moves them
                ExtendedFile sidecarTarget = XmpSidecar.findSidecar(fragment.hostContext, target);
                done = mode == 1 ? sidecar.moveTo(sidecarTarget)
                        : ExtendedFile.copyFile(fragment.hostContext, sidecar, sidecarTarget, -1, null);
            }
            if (!done) {
                failed++;
            }
            // The count advances for failed files too, so the bar reflects files tried, not files
            // done.
            fragment.pasteCount++;
            progress.setProgress(fragment.pasteCount);
        }
        // A final copy of failed is needed, since the lambda may only capture effectively final
        // locals.
        int errors = failed;
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            progress.dialog.dismiss();
            activity.getWindow().clearFlags(128);
            if (mode == 1) {
                fragment.clipboard.clearClipboard();
            }
            if (errors > 0) {
                Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
            }
            fragment.reloadList();
            activity.invalidateOptionsMenu();
        });
    }
}
