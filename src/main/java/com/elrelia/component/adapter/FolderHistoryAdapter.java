/*
 * Sidebar adapter over the folder history stack that lists the most recent folders first. Each
 * position maps to a stack index counted from the top, and every item method goes through
 * getClickFolder. Rows show the short folder name and open like other folder rows.
 */
package com.elrelia.component.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elrelia.component.activity.Gallery;
import com.elrelia.component.filesystem.ExtendedFile;
import com.tssystems.photomate3.R;

import java.util.Stack;

public class FolderHistoryAdapter extends ExpandingFoldersAdapter<String> {


    /**
     * Only the newest 20 entries are shown; with 30 entries, positions 0 to 19 map to stack
     * indexes 29 down to 10.
     */
    private static final int MAX_HISTORY_LENGTH = 20;
    private final Stack<String> history;

    public FolderHistoryAdapter(Gallery context, int textViewResourceId, Stack<String> objects) {

        super(context, textViewResourceId, objects);
        this.history = objects;
    }

    public ExtendedFile getClickFolder(int position) {

        // Reverses the order so the top of the stack comes first, e.g. with 5 entries position 0
        // reads index 4 and position 4 reads index 0.
        int currentFolder = history.size() - position - 1;
        return ExtendedFile.fromString(getContext(), history.get(currentFolder));
    }

    @Override
    public int getCount() {
        if(super.getCount() > MAX_HISTORY_LENGTH)
            return MAX_HISTORY_LENGTH;
        else
            return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getImageRessource(int position) {
        return R.drawable.ic_folder;
    }

    /**
     * Returns the path at the reversed position, so items follow the shown order rather than the
     * stack order.
     */
    @Override
    public String getItem(int position) {
        return getClickFolder(position).toString();
    }

    @Override
    public ExtendedFile getItemCustom(int position) {
        return getClickFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getPosition(String item) {
        return super.getPosition(item);
    }

    @Override
    public String getText(int position) {
        return getClickFolder(position).shortFolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }
}
