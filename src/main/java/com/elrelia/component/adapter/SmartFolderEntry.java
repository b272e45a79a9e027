/*
 * Lists a smart folder's files and gives each row a delete button that removes that file's
 * database entry for the folder given to setFolderId, then runs the onDelete callback. Both
 * setters must be called before a button is pressed, because the click handler reads both fields.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.persistence.Database;
import com.tssystems.photomate3.R;

public class SmartFolderEntry extends ArrayAdapter<ExtendedFile> {

    ExtendedFile[] info;
    private Runnable onDelete;
    private int folderId;

    public SmartFolderEntry(Context context, int resource, int textViewResourceId, ExtendedFile[] objects) {
        super(context, resource, textViewResourceId, objects);
        info = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Any failure here, such as a row layout without the presetDelete view, is caught and
        // ignored, and the row is still returned.
        try {
            v.setVisibility(View.VISIBLE);
            View deleteButton = v.findViewById(R.id.presetDelete);
            // The listener is attached again on every getView call, so a recycled row deletes the
            // entry for its current position.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Database database = new Database(getContext());
                    database.deleteSmartFolderEntry(folderId, info[position]);
                    onDelete.run();
                }
            });
            deleteButton.setVisibility(View.VISIBLE);
        } catch (Throwable ex) {
        }
        return v;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setOnDelete(Runnable onDelete) {
        this.onDelete = onDelete;
    }
}
