/*
 * Routes list taps by action code to a gallery fragment or to the develop screen's thumbnail
 * strip. Gallery taps go to the fragment's click handler, or to its network handler when the
 * source is a network one. Develop taps toggle an item in multi-select and otherwise switch the
 * shown image.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import app.gallery2.ItemList;
import adapters.SelectionState;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object target;

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        boolean z;
        switch (this.action) {
            case 0:
                GalleryFragment galleryFragment = (GalleryFragment) this.target;
                // The getClass calls act as null checks: a null view or adapter throws
                // NullPointerException before the handler runs.
                view.getClass();
                Adapter adapter = adapterView.getAdapter();
                adapter.getClass();
                // Action 0 reads the adapter from the clicked list, while action 1 uses the
                // fragment's own adapter.
                galleryFragment.onItemClick(view, (ItemList) adapter, i);
                return;
            case 1:
                GalleryFragment galleryFragment2 = (GalleryFragment) this.target;
                if (galleryFragment2.isNetwork()) {
                    ItemList itemList = galleryFragment2.adapter;
                    itemList.getClass();
                    galleryFragment2.onNetworkItemClick(itemList, i);
                    return;
                }
                view.getClass();
                ItemList itemList2 = galleryFragment2.adapter;
                itemList2.getClass();
                galleryFragment2.onItemClick(view, itemList2, i);
                return;
            default:
                Develop develop = (Develop) ((DevelopWorkerThread) this.target).owner;
                SelectionState selectionState = develop.selection;
                // Tapping the current image does nothing in either mode. In multi-select, any
                // other item has its selection flipped: selected becomes unselected and the
                // reverse.
                if (selectionState.multiSelect && i != selectionState.current) {
                    if (!selectionState.selected[i]) {
                        z = true;
                    } else {
                        z = false;
                    }
                    develop.setItemSelected(i, z);
                    return;
                } else if (!selectionState.multiSelect && i != selectionState.current) {
                    develop.showImage(i);
                    return;
                } else {
                    return;
                }
        }
    }

    public ItemClickDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }
}
