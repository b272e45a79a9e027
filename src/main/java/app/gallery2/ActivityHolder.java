/*
 * Draws each sidebar row from the adapter's data and lets its icon toggle an inline list of that
 * row's subfolders. The overlays array holds one slot per position: null while collapsed,
 * otherwise the FolderSubList shown under the row. getView re-attaches that list whenever a row
 * view is rebound. An icon tap first stores a placeholder list, then starts a SectionLoader with
 * the row and folder. The callback runs after each collapse so the host can re-measure.
 */
package app.gallery2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.GalleryHolder;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import loading.SectionLoader;

import java.util.List;

/**
 * Base adapter for sidebar folder rows. Tapping a row's icon expands that folder's subfolders
 * inline beneath it, and tapping it again collapses them. Subclasses map each position to its
 * folder, icon and title.
 */
public abstract class ActivityHolder extends ArrayAdapter {

    /** The fixed sidebar places. */
    public enum FavoritePlacesDefault {
        Library,
        Home,
        MediaStore,
        Network,
    }

    public final Gallery activity;
    // expanded subfolder list per position, null while collapsed
    public FolderSubList[] overlays;
    // runs after a row was expanded or collapsed, so the host can re-measure
    public Runnable callback;
    // opens folders tapped in the expanded lists
    public GalleryHolder host;

    public ActivityHolder(Gallery activity, Object[] objects) {
        super(activity, 0, objects);
        this.activity = activity;
        this.host = new GalleryHolder(activity, 0);
        // The array is sized once from getCount(). Items added to the adapter later have no slot,
        // which is why getView and the click handler check position against overlays.length.
        this.overlays = new FolderSubList[getCount()];
    }

    public ActivityHolder(Gallery activity, List objects) {
        super(activity, 0, objects);
        this.activity = activity;
        this.host = new GalleryHolder(activity, 0);
        this.overlays = new FolderSubList[getCount()];
    }

    public abstract ExtendedFile getFolder(int position);

    public abstract int getIconResource(int position);

    public abstract String getTitle(int position);

    /** The place behind a row (a LibraryKey, a FavoritePlacesDefault or a folder), or null. */
    public Object getPlaceObject(int position) {
        return null;
    }

    /** Rows that add a place rather than open one are drawn differently. */
    public boolean isAddEntry(int position) {
        return false;
    }

    public void setOnExpandFolderListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.folder_row, null);
        }
        v.findViewById(R.id.folderRow).setBackgroundResource(isAddEntry(position) ? R.drawable.sidebar_item_special : R.drawable.sidebar_item);
        ExtendedImageView imageView = (ExtendedImageView) v.findViewById(R.id.icon_image);
        imageView.setIsIcon(true);
        // The cast requires folder_row's root to be a LinearLayout. Child 0 is the row's own
        // content, and every child from index 1 on is treated as an attached subfolder list.
        final LinearLayout row = (LinearLayout) v;
        // A recycled row may still hold the list of another position.
        while (row.getChildCount() > 1) {
            row.removeViewAt(1);
        }
        if (position < overlays.length && overlays[position] != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // The list may still sit in the recycled view that last showed this position, so it is
            // detached from there first.
            if (overlays[position].getParent() != null) {
                ((ViewGroup) overlays[position].getParent()).removeView(overlays[position]);
            }
            row.addView(overlays[position]);
        }
        imageView.setImageResource(getIconResource(position));
        ((TextView) v.findViewById(R.id.name_folder)).setText(getTitle(position));
        // The listener captures this bind's position and row. Rebinding a recycled view sets a
        // fresh listener, so a tap always acts on the position currently shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ExtendedFile folder = getFolder(position);
                // Rows whose getFolder returns null are not expandable, and neither are positions
                // beyond the overlays array.
                if (folder == null || position >= overlays.length) {
                    return;
                }
                // A second tap collapses the row.
                if (overlays[position] != null) {
                    // Only the row's own child is removed. The placeholder or loaded list is
                    // dropped from the slot, so the next tap starts a fresh listing.
                    row.removeView(overlays[position]);
                    overlays[position] = null;
                    if (callback != null) {
                        callback.run();
                    }
                    return;
                }
                // The placeholder marks the row as expanded while the listing runs.
                overlays[position] = new FolderSubList(activity, host, null, callback);
                // The loader gets this adapter and the position, row and folder. The row view
                // captured here is the one the loaded list is meant to attach below.
                new SectionLoader(ActivityHolder.this, position, row, folder).start();
            }
        });
        return v;
    }
}
