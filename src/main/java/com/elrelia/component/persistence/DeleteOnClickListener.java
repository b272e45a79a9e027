/*
 * Handles a click on a list row by the action code fixed at construction. It either deletes the
 * row's record from one of two database tables and then runs an optional callback, or it flips the
 * row's checked state in a grid. The source adapter is cast to a different type for each action,
 * so the code and the adapter's type must match.
 */
package com.elrelia.component.persistence;

import android.view.View;
import android.widget.ListAdapter;

import com.elrelia.component.activity.FolderAdapter;

import app.gallery2.CameraToggle;
import adapters.RefreshTask;

public final class DeleteOnClickListener implements View.OnClickListener {
    public final int action;
    public final ListAdapter source;
    public final int position;

    public DeleteOnClickListener(ListAdapter adapter, int position, int action) {
        this.action = action;
        this.source = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        RefreshTask task;
        FolderAdapter adapter;
        // Action 0 deletes from xmp, action 1 toggles the grid item, and any other value deletes a
        // watermark preference.
        switch (action) {
            case 0:
                task = (RefreshTask) source;
                // The instance is created only for its effect on the shared database handle.
                new PhotoDatabase(task.getContext());
                // Joining the id onto an empty string turns it into the single text argument for
                // the placeholder.
                PhotoDatabase.database.delete("xmp", "id = ?", new String[]{"" +
                        task.items[position].id});
                if (task.callback != null) {
                    task.callback.run();
                    break;
                }
                break;
            case 1:
                ((CameraToggle) source).grid.setItemChecked(position, !((CameraToggle) source).grid.isItemChecked(position));
                break;
            default:
                adapter = (FolderAdapter) source;
                // The instance is created only for its effect on the shared database handle.
                new PhotoDatabase(adapter.getContext());
                String name = ((WatermarkPreference[]) adapter.view)[position].getName();
                // In SQL a comparison with NULL using = never matches, so a null name uses IS NULL
                // with no arguments, while a name such as "a" uses name = ? with the argument "a".
                String whereClause = (name == null ? 1 : 0) != 0 ? "name IS NULL" : "name = ?";
                String[] whereArgs = name == null ? null : new String[]{name};
                PhotoDatabase.database.delete("watermarkPreferences", whereClause, whereArgs);
                // The owner is run only when it is set, and only after the delete.
                if (adapter.owner != null) {
                    ((Runnable) adapter.owner).run();
                    break;
                }
                break;
        }
    }
}
