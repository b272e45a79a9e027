/*
 * Handles the outcome of a permission request, with mode picking the owner and the follow-up. Mode
 * 0 owns a Gallery and a library filter: when granted it opens the library under key, and when
 * cancelled it shows an access-needed toast. Modes 1 and higher start a ScanThread (kind 3 or 4)
 * when granted. When cancelled, mode 1 cancels its job and reports to Gallery2, while higher modes
 * report denied access to the Gallery2 reached through an ActivityLink.
 */
package com.elrelia.component.activity;

import android.widget.Toast;

import app.gallery.Cancelable;
import app.gallery.ViewHelper;
import tasks.ScanThread;

import com.elrelia.component.library.LibraryFilter;
import com.tssystems.photomate3.R;

public final class GalleryTask extends ViewHelper {
    public final int mode;
    public final Object owner;
    public final String key;
    public final Object job;

    /**
     * This constructor always sets mode 0, so owner is a Gallery and job is a LibraryFilter.
     */
    public GalleryTask(Gallery gallery, String str, LibraryFilter libraryFilter) {
        this.mode = 0;
        this.owner = gallery;
        this.key = str;
        this.job = libraryFilter;
    }

    @Override
    public final void onGranted() {
        switch (this.mode) {
            case 0:
                LibraryFilter libraryFilter = (LibraryFilter) this.job;
                ((Gallery) this.owner).openLibrary(this.key, libraryFilter);
                return;
            case 1:
                new ScanThread(this, 3).start();
                return;
            default:
                new ScanThread(this, 4).start();
                return;
        }
    }

    @Override
    public final void onCancelled() {
        switch (this.mode) {
            case 0:
                Toast.makeText(((Gallery) this.owner).context, R.string.accessNeeded, 1).show();
                return;
            case 1:
                ((Cancelable) this.job).cancel();
                Gallery2 gallery2 = (Gallery2) this.owner;
                String[] strArr = Gallery2.STRING_TABLE;
                gallery2.onScanCancelled();
                return;
            default:
                gallery2 = (Gallery2) ((ActivityLink) this.owner).activity;
                strArr = Gallery2.STRING_TABLE;
                gallery2.onAccessDenied();
                return;
        }
    }

    /**
     * Used for modes 1 and up. The owner must be a Gallery2 for mode 1, or an ActivityLink
     * wrapping a Gallery2 for higher modes.
     */
    public GalleryTask(Object obj, Cancelable cancelable, String str, int i) {
        this.mode = i;
        this.owner = obj;
        this.job = cancelable;
        this.key = str;
    }
}
