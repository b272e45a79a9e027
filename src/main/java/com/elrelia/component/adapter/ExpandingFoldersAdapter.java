/*
 * Base adapter for sidebar folder lists where a row can open in place to show its subfolders.
 * Subclasses supply the folder, icon, text and marker object for each position. getView inflates
 * or reuses a folder_row, gives it the active, special or plain background, and makes the icon
 * toggle a FixedListView under the row. Open lists are kept in subLists by position so they
 * outlive row recycling, and onExpandFolder runs after each open or close. Subclasses whose row
 * count differs from the backing list must call updateCount once their count is known.
 */
package com.elrelia.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.component.Debug;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public abstract class ExpandingFoldersAdapter<T> extends ArrayAdapter<T> {


    /**
     * Left padding in pixels for each nested list, so every level sits this much further in than
     * its parent.
     */
    public static int PADDING_SUBDIR = 20;
    public static Comparator<ExtendedFile> simpleFolderOrder = new Comparator<ExtendedFile>() {
        @Override
        public int compare(ExtendedFile o1, ExtendedFile o2) {
            // Case-insensitive order on the full path string, e.g. "/a/Zoo" sorts after "/a/apple"
            // because "/a/zoo" > "/a/apple".
            return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
        }
    };
    private final Gallery activity;
    private Runnable onExpandFolder;
    /**
     * Open sublist per row position, null while the row is closed; it is sized from getCount() and
     * must be resized with updateCount when the count changes.
     */
    private FixedListView[] subLists;
    /**
     * Handed to every FixedListView made here, so taps on subfolder rows at any depth reach the
     * same listener.
     */
    onFolderClickListener folderListener;

    public ExpandingFoldersAdapter(Gallery context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.subLists = new FixedListView[getCount()];
    }

    public ExpandingFoldersAdapter(Gallery context, int textViewResourceId, T[] objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.subLists = new FixedListView[getCount()];
    }

    /**
     * A row is active when its marker is one of these: a plain folder equal to the current
     * non-library folder; the Library marker while the unfiltered library is open; a favorite
     * whose filter equals the active library filter; or the Home marker while the start folder is
     * open. A null marker is never active.
     */
    private boolean isActiveElement(Object currentElement) {
        boolean result = false;

        if(currentElement != null && activity.getCurrentFolder() != null) {
            if (currentElement.equals(activity.getCurrentFolder()) && !activity.getCurrentFolder().isLibrary())
                return true;

            if (currentElement == FavoriteListAdapter.FavoritePlacesDefault.Library && activity.getCurrentFolder().isLibrary() && activity.getLibraryFilter() == null)
                return true;

            if ((currentElement instanceof Database.FavoritePlace))
                if(activity.getCurrentFolder().isLibrary() && activity.getLibraryFilter() != null && Objects.equals(((Database.FavoritePlace) currentElement).getLibraryFilter(), activity.getLibraryFilter()))
                    return true;

            if (currentElement == FavoriteListAdapter.FavoritePlacesDefault.Home && activity.getCurrentFolder().equals(ExtendedFile.fromString(getContext(), activity.getStartFolder())))
                return true;
        }
        return false;
    }

    public abstract ExtendedFile getClickFolder(int position);

    public abstract int getImageRessource(int position);

    /**
     * Marker object for a row, checked by isActiveElement; the default null means no row is ever
     * shown as active.
     */
    public Object getItemCustom(int position) {
        return null;
    }

    public abstract String getText(int position);

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.folder_row, null);

        }

        View v1 = v.findViewById(R.id.folderRow);

        Object currentElement = getItemCustom(position);

        // Active is checked before special, so a row that is both gets the active background.
        if(isActiveElement(currentElement))
            v1.setBackgroundResource(R.drawable.sidebar_item_active);
        else if(isSpecialElement(position)) {
            v1.setBackgroundResource(R.drawable.sidebar_item_special);
        } else {
            v1.setBackgroundResource(R.drawable.sidebar_item);
        }

        ExtendedImageView imageView = (ExtendedImageView) v.findViewById(R.id.icon_image);
        imageView.setIsIcon(true);
        final LinearLayout l = (LinearLayout) v;
        TextView tv = (TextView) v.findViewById(R.id.name_folder);

        // A recycled row may still hold the sublist of the position it showed before.
        for (int i = l.getChildCount() - 1; i >= 0; i--)
            if (l.getChildAt(i) instanceof FixedListView && (position >= this.subLists.length || l.getChildAt(i) != this.subLists[position]))
                l.removeView(l.getChildAt(i));

        //remove subList if already added
        if (position > 0 && position < this.subLists.length && this.subLists[position] != null)
            try {
                ((ViewGroup) this.subLists[position].getParent()).removeView(this.subLists[position]);
                // The stored sublist is first detached from whatever row held it before, since a
                // view can have only one parent, and is then added to this row.
                l.addView(this.subLists[position]);
            } catch (Exception e) {}

        imageView.setImageResource(getImageRessource(position));
        tv.setText(getText(position));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ExtendedFile folder = getClickFolder(position);

                // Rows without a folder, such as action rows, never expand.
                if(folder == null)
                    return;

                // A stored sublist means the row is open, so this tap closes it and clears the
                // slot.
                if (ExpandingFoldersAdapter.this.subLists[position] != null) {
                    l.removeView(ExpandingFoldersAdapter.this.subLists[position]);
                    ExpandingFoldersAdapter.this.subLists[position] = null;

                    if (ExpandingFoldersAdapter.this.onExpandFolder != null)
                        ExpandingFoldersAdapter.this.onExpandFolder.run();

                    return;
                }

                // A placeholder is stored at once so the row already counts as open while the
                // listing runs; it is not added to the layout.
                ExpandingFoldersAdapter.this.subLists[position] = new FixedListView(activity, folderListener, null, onExpandFolder);

                Debug.log("file", folder.toString());

                // Folders are listed off the UI thread, and views are built and attached only
                // inside runOnUiThread. A null listing is passed on unsorted and shows as the
                // no-subfolders row.
                Thread t = new Thread() {
                    public void run() {
                        final List<ExtendedFile> folders = folder.listFolders();

                        if (folders != null)
                            Collections.sort(folders, simpleFolderOrder);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExpandingFoldersAdapter.this.subLists[position] = new FixedListView(activity, folderListener, folders, onExpandFolder);
                                ExpandingFoldersAdapter.this.subLists[position].setPadding(PADDING_SUBDIR, 0, 0, 0);
                                l.addView(ExpandingFoldersAdapter.this.subLists[position]);
                                if (ExpandingFoldersAdapter.this.onExpandFolder != null)
                                    ExpandingFoldersAdapter.this.onExpandFolder.run();
                            }
                        });
                    }
                };
                t.start();
            }
        });
        return v;
    }

    /**
     * Subclasses return true for rows that get the special background, such as action entries.
     */
    protected boolean isSpecialElement(int position) {
        return false;
    }

    public void setOnExpandFolderListener(Runnable r) {
        this.onExpandFolder = r;
    }

    public void setOnFolderClickListener(onFolderClickListener folderListener) {
        this.folderListener = folderListener;
    }

    /**
     * Drops all open sublists and resizes the slot array to count.
     */
    protected void updateCount(int count) {
        this.subLists = new FixedListView[count];
    }

    public static abstract class onFolderClickListener {
        public abstract void onFolderClicked(String folder);
    }
}
