/*
 * Opens a rename and delete menu when a folder entry in the library list is long-pressed.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tssystems.photomate3.R;

import com.elrelia.component.persistence.LibraryKey;

import app.gallery2.FolderListAdapter;
import alert.AlertParams;
import dialog.DialogBuilder;

public final class RenameItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final Gallery gallery;
    public final FolderListAdapter adapter;
    public final LibraryKey[] entries;

    public RenameItemLongClickListener(Gallery gallery, FolderListAdapter libraryAdapter, LibraryKey[] libraryKeyArr) {
        this.gallery = gallery;
        this.adapter = libraryAdapter;
        this.entries = libraryKeyArr;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        int i = Gallery.viewMode;
        int entryIndex = this.adapter.getFolderIndex(position);
        // Positions that map to no folder give a negative index. Returning false leaves the long
        // press unconsumed so normal handling continues.
        if (entryIndex < 0) {
            return false;
        }
        Gallery gallery = this.gallery;

        DialogBuilder dialogBuilder = new DialogBuilder(gallery.context);
        ((AlertParams) dialogBuilder.params).cancelable = true;

        // The choice listener receives the key array and the folder index rather than the list
        // position, with mode 1. The items are offered in rename, then delete order.
        dialogBuilder.setItems(new CharSequence[]{gallery.getString(R.string.renameFile), gallery.getString(R.string.delete)}, new DialogChoiceListener(gallery, this.entries, entryIndex, 1));
        dialogBuilder.show();
        return true;
    }
}
