/*
 * Handles long presses for the same targets as ItemClickDispatcher. Gallery presses go to the
 * fragment's long-press handler or its network menu. Develop presses either extend a
 * multi-selection or switch multi-select on. Every branch returns true, so the press is always
 * consumed.
 */
package com.elrelia.component.activity;

import android.view.ActionMode;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.gallery2.ItemList;
import adapters.SelectionState;

public final class ItemLongClickDispatcher implements AdapterView.OnItemLongClickListener {
    public final int action;
    public final Object target;

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.action) {
            case 0:
                GalleryFragment galleryFragment = (GalleryFragment) this.target;
                // The getClass calls throw NullPointerException for a null view or adapter before
                // the handler runs.
                view.getClass();
                Adapter adapter = adapterView.getAdapter();
                adapter.getClass();
                galleryFragment.onItemLongClick(view, (ItemList) adapter, i);
                return true;
            case 1:
                GalleryFragment galleryFragment2 = (GalleryFragment) this.target;
                if (galleryFragment2.isNetwork()) {
                    ItemList itemList = galleryFragment2.adapter;
                    itemList.getClass();
                    galleryFragment2.showNetworkMenu(itemList, i);
                } else {
                    view.getClass();
                    ItemList itemList2 = galleryFragment2.adapter;
                    itemList2.getClass();
                    galleryFragment2.onItemLongClick(view, itemList2, i);
                }
                return true;
            default:
                Develop develop = (Develop) ((DevelopWorkerThread) this.target).owner;
                SelectionState selectionState = develop.selection;
                if (selectionState.multiSelect) {
                    int i2 = selectionState.current;
                    // A current index of -1 means no image is shown, so there is nothing to keep
                    // selected.
                    if (i2 != -1) {
                        // The image being left stays selected before the view switches to the
                        // pressed item.
                        develop.setItemSelected(i2, true);
                    }
                    if (i != develop.selection.current) {
                        develop.showImage(i);
                        ActionMode actionMode = develop.actionMode;
                        // The action mode is refreshed only when the shown image actually changed.
                        if (actionMode != null) {
                            actionMode.invalidate();
                        }
                    }
                } else {
                    Develop.setMultiSelect(develop, true, false);
                    // The pressed item is flipped first and then the current image is forced on.
                    // For example, pressing item 3 while item 1 is shown selects both. Pressing
                    // the shown image leaves it selected either way.
                    develop.setItemSelected(i, true ^ develop.selection.selected[i]);
                    SelectionState selectionState2 = develop.selection;
                    develop.setItemSelected(selectionState2.current, true);
                    Toast.makeText(develop.context, R.string.multiSelectEnabled, 1).show();
                }
                return true;
        }
    }

    public ItemLongClickDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }
}
