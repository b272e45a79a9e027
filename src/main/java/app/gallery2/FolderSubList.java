/*
 * Builds, once, a vertical stack of rows for a given folder list. Each row opens its folder
 * through host.gallery on tap, and its icon gets a ToggleClickListener for nesting deeper lists.
 * The slots array has one entry per row for those nested lists. With a null list it shows a single
 * placeholder row and leaves slots null.
 */
package app.gallery2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.component.activity.GalleryHolder;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;

import java.util.List;

/**
 * A vertical list of subfolder rows inside an expanded sidebar row. Tapping a row opens its
 * folder; tapping its icon expands its own subfolders below it (ToggleClickListener).
 */
public final class FolderSubList extends LinearLayout {
    // runs after a row was expanded or collapsed, so the host can re-measure
    public final Runnable callback;
    // expanded child list per row, null while collapsed
    public FolderSubList[] slots;

    /**
     * The list is used raw; each element must be an ExtendedFile, or the cast in the loop throws.
     */
    public FolderSubList(final Activity activity, final GalleryHolder host, final List list, Runnable callback) {
        super(activity);
        this.callback = callback;
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null list yields one greyed "no subfolders" row with a hidden icon.
        if (list == null) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.folder_row, null);
            ImageView picture = (ImageView) row.findViewById(R.id.icon_image);
            picture.setVisibility(View.INVISIBLE);
            TextView name = (TextView) row.findViewById(R.id.name_folder);
            name.setText(R.string.noSubFolders);
            name.setTextColor(0xFF999999);
            addView(row);
            return;
        }
        // slots stays null for the placeholder case, so any code reading it must allow for that.
        this.slots = new FolderSubList[list.size()];
        for (int i = 0; i < list.size(); i++) {
            final ExtendedFile folder = (ExtendedFile) list.get(i);
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.folder_row, null);
            ExtendedImageView picture = (ExtendedImageView) row.findViewById(R.id.icon_image);
            picture.setIsIcon(true);
            picture.setImageResource(R.drawable.ic_folder);
            ((TextView) row.findViewById(R.id.name_folder)).setText(folder.getName());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The folder is opened by its full path (toString), while the row label uses
                    // only getName.
                    host.gallery.openFolder(folder.toString());
                }
            });
            // The listener gets this list, the row index, the row and the whole list. That way it
            // can read the folder at i and fill slots[i] with a nested list below this row.
            picture.setOnClickListener(new ToggleClickListener(this, i, row, activity, host, list));
            addView(row);
        }
    }
}
