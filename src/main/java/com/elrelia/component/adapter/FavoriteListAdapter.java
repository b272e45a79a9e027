/*
 * Sidebar adapter that puts fixed entries around the user's favorite places. Library is at row 0
 * and the start folder at row 1. The recycle folder is at row 2 when the recycle bin is supported.
 * The favorites follow from START_OFFSET, then an add-favorite row, then a pick-folder row when
 * folder picking is supported. Every per-position method decodes this same layout, so a change to
 * it must be made in all of them together.
 */
package com.elrelia.component.adapter;

import android.app.Activity;

import com.elrelia.component.Debug;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.filesystem.Recycle;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.persistence.Database;
import com.tssystems.photomate3.R;

public class FavoriteListAdapter extends ExpandingFoldersAdapter<Database.FavoritePlace> {

    public enum FavoritePlacesDefault{
        Library,
        Home,
    }

    private final Database.FavoritePlace[] list;
    private final Activity activity;
    /**
     * Number of rows that are not favorites: Library, Home and add-favorite, plus recycle and
     * pick-folder when they are supported. E.g. with both supported and two favorites, LENGTH_ADD
     * is 5 and getCount is 7. The favorites are at 3 and 4, add-favorite at 5 and pick-folder at
     * 6.
     */
    private int LENGTH_ADD;
    private final int START_OFFSET;

    public FavoriteListAdapter(Gallery activity, int textViewResourceId, Database.FavoritePlace[] objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.list = objects;

        if(new Recycle(activity).isSupported(null)) {
            LENGTH_ADD = 4;
            START_OFFSET = 3;
        } else {
            START_OFFSET = 2;
            LENGTH_ADD = 3;
        }

        if(PickFolder.isSupported())
            LENGTH_ADD++;

        // The super constructor already called getCount while LENGTH_ADD was still 0, so the
        // sublist slots are resized here to include the fixed rows.
        updateCount(getCount());
    }

    /**
     * Only favorite rows can carry a library filter; the fixed rows before them give null.
     */
    public LibraryFilter getClickFilter(int position) {
        if(position < START_OFFSET)
            return null;
        else
            return getItem(position - START_OFFSET).getLibraryFilter();
    }

    @Override
    public ExtendedFile getClickFolder(int position) {

        Debug.log("click folder", "" + position);

        // Fixed rows map to the library, start and recycle folders. The add rows return null,
        // which keeps them from expanding.
        if(position == 0)
            return ExtendedFile.fromString(activity, "library");
        else if(position == 1) {
            return ExtendedFile.fromString(activity, Preferences.getStartFolder(activity));
        } else if(position == 2 && START_OFFSET == 3)
            return ExtendedFile.fromString(activity, "recycle");
        else if(position < list.length + START_OFFSET)
            return ExtendedFile.fromString(activity, getItem(position - START_OFFSET).getFolder());
        else
            return null;
    }

    @Override
    public int getCount() {
        return super.getCount() + LENGTH_ADD;
    }

    @Override
    public int getImageRessource(int position) {

        if(position == list.length + START_OFFSET)
            return R.drawable.ic_folder_add;
        else if(position == list.length + 1 + START_OFFSET && PickFolder.isSupported())
            return R.drawable.ic_add;
        else if(position == 0)
            return R.drawable.ic_library;
        else if(position == 1)
            return R.drawable.ic_home;
        else if(position == 2 && START_OFFSET == 3)
            return R.drawable.ic_delete;
        else if(getClickFilter(position) != null)
            return R.drawable.ic_library;
        else return R.drawable.ic_folder;
    }

    @Override
    public Object getItemCustom(int position) {

        // The Library and Home rows return enum markers that isActiveElement compares by identity.
        // The recycle and add rows return null, so they are never shown as active.
        if(position == list.length + START_OFFSET)
            return null;
        else if(position == list.length + 1 + START_OFFSET && PickFolder.isSupported())
            return null;
        else if(position == 0)
            return FavoritePlacesDefault.Library;
        else if(position == 1)
            return FavoritePlacesDefault.Home;
        else if(position == 2 && START_OFFSET == 3)
            return null;
        else
            return getItem(position - START_OFFSET);
    }

    public int getRemoveLength() {
        return LENGTH_ADD;
    }

    @Override
    public String getText(int position) {
        if(position == list.length + START_OFFSET)
            return activity.getString(R.string.addFavorite);
        else if(position == list.length + 1 + START_OFFSET && PickFolder.isSupported())
            return activity.getString(R.string.addFolderPick);
        else if(position == 0)
            return activity.getString(R.string.library);
        else if(position == 1)
            return activity.getString(R.string.startFolder);
        else if(position == 2 && START_OFFSET == 3)
            return activity.getString(R.string.recycleFolder);
        else
            return getItem(position - START_OFFSET).getCaption();
    }

    @Override
    protected boolean isSpecialElement(int position) {
        // Only the two add rows get the special background.
        if(position == list.length + START_OFFSET)
            return true;
        else if(position == list.length + 1 + START_OFFSET && PickFolder.isSupported()) {
            return true;
        } else {
            return false;
        }
    }
}
