/*
 * Serves as the item click listener for several unrelated lists, with target cast according to
 * branch. The branches cover folder browsing in PickFolder, zoom syncing in QuickView, device
 * choice in SendToPcActivity, choice forwarding in a Material auto-complete field, drop-down
 * popups and a search view. Pairing a target with the wrong branch fails with a
 * ClassCastException.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.GalleryView;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import app.curves.ActivityHolder;
import popup.DropDownPopup;
import popup.ListPopup;
import app.dispatch.TaskRunnable;
import app.ui.ZoomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Dispatches item clicks to the appropriate click handlers. */
public final class ItemClickDispatcher2 implements android.widget.AdapterView.OnItemClickListener {
    public final Object target;
    public final int branch;

    public ItemClickDispatcher2(Object popup, int branch) {
        this.branch = branch;
        this.target = popup;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        switch (branch) {
            case 0: {
                TaskRunnable task = (TaskRunnable) target;
                // The task's payload holds the listed entries and its target holds the picking
                // activity; position indexes straight into the entry array.
                FolderEntry[] items = (FolderEntry[]) task.payload;
                ActivityHolder holder = (ActivityHolder) task.target;
                // Without a file filter every click opens the entry as a folder; with one, only
                // directories are opened and any other entry is returned as the result.
                if (((PickFolder) holder.owner).fileFilter == null
                    || ((ExtendedFile) items[position].file).isDirectory()) {
                    PickFolder pickFolder = (PickFolder) holder.owner;
                    ExtendedFile folder = (ExtendedFile) items[position].file;
                    ExtendedFile currentFolder = pickFolder.currentFolder;
                    Stack<String> stack = pickFolder.history;
                    // The folder being left goes onto the history stack first, as its path string,
                    // or as null when no folder is set.
                    if (currentFolder == null) {
                        stack.push(null);
                    } else {
                        stack.push(currentFolder.toString());
                    }
                    pickFolder.currentFolder = folder;
                    pickFolder.refresh();
                    pickFolder.invalidateOptionsMenu();
                    Log.d("folder", ((PickFolder) holder.owner).currentFolder.toString());
                } else {
                    // The chosen file's path is returned with RESULT_OK under the key file, and
                    // the picker closes.
                    Intent result = new Intent();
                    result.putExtra("file", ((ExtendedFile) items[position].file).toString());
                    ((PickFolder) holder.owner).setResult(Activity.RESULT_OK, result);
                    ((PickFolder) holder.owner).finish();
                }
                break;
            }
            case 1: {
                QuickView quick = (QuickView) target;
                // The zoom of the active image view is stored as the sync state and copied to the
                // image view in every active cell, the source included, before the clicked
                // position is selected.
                ZoomInfo zoom = QuickView.getActiveImageView(quick.mainGallery).getZoomInfo();
                quick.syncHandler = zoom;
                GalleryView gallery = quick.mainGallery;
                List<ExtendedImageView> active = new ArrayList<>();
                for (View cell : gallery.getAllActiveViews()) {
                    active.add((ExtendedImageView) cell.findViewById(R.id.imageQuickBrowse));
                }
                for (ExtendedImageView otherCell : active) {
                    Log.d("quickview", "setting zoom to other view " + zoom.zoom);
                    otherCell.setZoom(zoom);
                }
                quick.selectPosition(position, true);
                break;
            }
            case 2: {
                SendToPcActivity activity = (SendToPcActivity) target;
                // Out-of-range positions are ignored. A pair with a primary entry sends files to
                // it; otherwise the user is asked for a pairing code for the secondary one.
                if (position >= 0 && position < activity.listItems.size()) {
                    ServicePair pair = activity.listItems.get(position);
                    if (pair.primary != null) {
                        activity.sendFiles(pair.primary);
                    } else {
                        activity.promptPairCode(pair.secondary);
                    }
                }
                break;
            }
            case 3: {
                MaterialAutoCompleteTextView textView = (MaterialAutoCompleteTextView) target;
                ListPopup listPopup = textView.e;
                // A negative position means no row was given, so the popup's selected item is used
                // while the popup shows, and null otherwise.
                CharSequence selection = MaterialAutoCompleteTextView.a(
                        textView,
                        position < 0
                                ? (!listPopup.popupWindow.isShowing()
                                        ? null
                                        : listPopup.listView.getSelectedItem())
                                : textView.getAdapter().getItem(position));
                // Passing false sets the text without starting a new filter pass.
                textView.setText(selection, false);
                android.widget.AdapterView.OnItemClickListener onItemClickListener =
                        textView.getOnItemClickListener();
                if (onItemClickListener != null) {
                    android.widget.AdapterView<?> popupListView =
                            listPopup.listView;
                    // When the click arrives without a view or a row, the popup's selected view,
                    // position and id are forwarded instead; with the popup hidden these become
                    // null, -1 and Long.MIN_VALUE.
                    if (view == null || position < 0) {
                        view = !listPopup.popupWindow.isShowing()
                                ? null
                                : popupListView.getSelectedView();
                        position = !listPopup.popupWindow.isShowing()
                                ? -1
                                : popupListView.getSelectedItemPosition();
                        id = !listPopup.popupWindow.isShowing()
                                ? Long.MIN_VALUE
                                : popupListView.getSelectedItemId();
                    }
                    onItemClickListener.onItemClick(
                            popupListView, view, position, id);
                }
                // The popup is dismissed whether or not a listener was registered.
                listPopup.dismiss();
                break;
            }
            case 4: {
                DropDownPopup popup = (DropDownPopup) target;
                android.widget.AdapterView listView = popup.adapterView;
                // Selection moves to the row, and a click is performed only if the list has a
                // listener, using the adapter's id for that row; the popup closes either way.
                listView.setSelection(position);
                if (listView.getOnItemClickListener() != null) {
                    listView.performItemClick(view, position, popup.adapter.getItemId(position));
                }
                popup.dismiss();
                break;
            }
            // Any branch above 4 is the search view case.
            default: {
                androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) target;
                searchView.n(position);
                break;
            }
        }
    }
}
