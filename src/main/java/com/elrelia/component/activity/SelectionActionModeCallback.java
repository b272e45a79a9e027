/*
 * Contextual action bar callback shared by two multi-select screens: mode 0 is owned by the
 * Develop screen, and other modes by a GalleryFragment. Each prepare clears and reinflates the
 * menu, tints its icons and puts the selection count into the title by replacing "%1" in the
 * selectedCount string. Item clicks go to the owner's own handler, and destroying the mode turns
 * selection off on the owner.
 */
package com.elrelia.component.activity;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;

import com.tssystems.photomate3.R;


public final class SelectionActionModeCallback implements ActionMode.Callback {
    public final int mode;
    public final Object owner;

    public SelectionActionModeCallback(Object obj, int i) {
        this.mode = i;
        this.owner = obj;
    }

    /**
     * Both modes return true so the mode starts; the menu is filled in onPrepareActionMode
     * instead.
     */
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        switch (this.mode) {
            case 0:
                return true;
            default:
                return true;
        }
    }

    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        switch (this.mode) {
            case 0:
                Develop develop = (Develop) this.owner;
                // Clearing first prevents duplicate items, because prepare can run more than once
                // for the same action mode.
                if (menu != null) {
                    menu.clear();
                }
                develop.getMenuInflater().inflate(R.menu.menu_develop_multiselect, menu);
                ViewHelper.tintMenuIcons(menu);
                String selectedCount = develop.getString(R.string.selectedCount);
                StringBuilder stringBuilder = new StringBuilder();
                int countSelected = develop.selection.countSelected();
                // With 3 items selected and a string such as "%1 selected", the title becomes "3
                // selected"; appending "" only turns the count into text.
                actionMode.setTitle(selectedCount.replace("%1", stringBuilder.append(countSelected).append("").toString()));
                break;
            default:
                GalleryFragment fragment = (GalleryFragment) this.owner;
                if (menu != null) {
                    menu.clear();
                }
                ExtendedFile folder = fragment.currentFolder;
                // The recycle folder gets its own menu, so currentFolder must not be null here.
                int menuId = folder.isRecycle() ? R.menu.menu_gallery_recycle : R.menu.menu_gallery_multiselect;
                fragment.requireActivity().getMenuInflater().inflate(menuId, menu);
                fragment.getHostContext();
                ViewHelper.tintMenuIcons(menu);
                fragment.prepareActionMenu(menu);
                String selected = fragment.getString(R.string.selectedCount);
                actionMode.setTitle(selected.replace("%1", fragment.getSelectedItems().size() + ""));
                break;
        }
        return true;
    }

    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (this.mode) {
            case 0:
                return ((Develop) this.owner).onOptionsItemSelected(menuItem);
            default:
                GalleryFragment fragment = (GalleryFragment) this.owner;
                return fragment.onActionItemClicked(menuItem);
        }
    }

    public final void onDestroyActionMode(ActionMode actionMode) {
        switch (this.mode) {
            case 0:
                Develop.setSelectionMode((Develop) this.owner, false, false);
                return;
            default:
                GalleryFragment fragment = (GalleryFragment) this.owner;
                fragment.exitMultiSelect();
                return;
        }
    }
}
