/*
 * Offers to delete a storage entry from the gallery's folder list when it is long-pressed.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;
import app.filebrowser.StorageVolume;

public final class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final Gallery gallery;
    public final FolderAdapter adapter;

    public GalleryItemLongClickListener(Gallery gallery, FolderAdapter folderAdapter) {
        this.gallery = gallery;
        this.adapter = folderAdapter;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        int i = Gallery.viewMode;
        ArrayAdapter adapter = this.adapter;
        // Only entries of type 8 offer the delete menu.
        if (((StorageVolume) adapter.getItem(position)).detectType() != 8) {
            // Returning true here as well consumes the long press, so other entry types get
            // neither the menu nor a click.
            return true;
        }
        Gallery gallery = this.gallery;

        // The dialog is cancelable and titled with the entry's display name. It has one item,
        // Delete, whose choice goes to a DialogChoiceListener in mode 2 with the adapter and the
        // position.
        DialogBuilder dialogBuilder = new DialogBuilder(gallery.context);
        AlertParams alertParams = (AlertParams) dialogBuilder.params;
        alertParams.cancelable = true;
        alertParams.title = ((StorageVolume) adapter.getItem(position)).displayName(gallery.context);
        dialogBuilder.setItems(new CharSequence[]{gallery.getString(R.string.delete)}, new DialogChoiceListener(gallery, adapter, position, 2));
        dialogBuilder.show();
        return true;
    }
}
