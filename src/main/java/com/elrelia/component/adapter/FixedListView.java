/*
 * Vertical list of subfolder rows shown under an open folder in the sidebar. Given a null list, it
 * shows a single greyed placeholder row. Otherwise it builds one folder_row per entry. Tapping the
 * row reports the folder's full path to the folder listener, and tapping its icon toggles another
 * FixedListView nested inside that row. Opening works as in ExpandingFoldersAdapter: a placeholder
 * marks the slot as open, folders are listed on a worker thread, and the new list is attached on
 * the UI thread, after which onExpandFolder runs.
 */
package com.elrelia.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.Collections;
import java.util.List;

public class FixedListView extends LinearLayout {

    private final Runnable onExpandFolder;
    /**
     * Nested list per row index, null while that row is closed; the array is allocated only when a
     * list is given.
     */
    private FixedListView[] subLists;

    public FixedListView(final Activity activity, final ExpandingFoldersAdapter.onFolderClickListener folderListener, final List<ExtendedFile> list, Runnable onExpandFolder) {
        super(activity);
        this.onExpandFolder = onExpandFolder;
        this.setOrientation(VERTICAL);

        // A null list is shown as one placeholder row with the noSubFolders text and a hidden
        // icon.
        if(list == null){
            LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout v = (LinearLayout) vi.inflate(R.layout.folder_row, null);

            ImageView picture = (ImageView) v.findViewById(R.id.icon_image);
            picture.setVisibility(View.INVISIBLE);

            TextView tv = (TextView) v.findViewById(R.id.name_folder);
            tv.setText(R.string.noSubFolders);
            tv.setTextColor(0xFF999999);

            // The empty listener makes the placeholder row clickable, so taps on it do nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            addView(v);
        } else {
            this.subLists = new FixedListView[list.size()];

            for (int i = 0; i < list.size(); i++) {
                final int position = i;

                LayoutInflater vi;
                vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout v = (LinearLayout) vi.inflate(R.layout.folder_row, null);

                ExtendedImageView picture = (ExtendedImageView) v.findViewById(R.id.icon_image);

                picture.setIsIcon(true);

                picture.setImageResource(R.drawable.ic_folder);

                TextView tv = (TextView) v.findViewById(R.id.name_folder);
                tv.setText(list.get(i).getName());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full path from toString is reported, not the display name.
                        folderListener.onFolderClicked(list.get(position).toString());
                    }
                });

                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A stored nested list means the row is open, so the tap removes it from
                        // this row and clears the slot.
                        if (FixedListView.this.subLists[position] != null) {
                            //close folder
                            v.removeView(FixedListView.this.subLists[position]);
                            FixedListView.this.subLists[position] = null;

                            if (FixedListView.this.onExpandFolder != null)
                                FixedListView.this.onExpandFolder.run();
                            return;
                        }

                        FixedListView.this.subLists[position] = new FixedListView(activity, folderListener, null, onExpandFolder);

                        Thread t = new Thread() {
                            public void run() {
                                // Runs on a worker thread; a null result is passed on unsorted and
                                // becomes a placeholder list.
                                final List<ExtendedFile> folders = list.get(position).listFolders();

                                if(folders != null)
                                    Collections.sort(folders, ExpandingFoldersAdapter.simpleFolderOrder);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FixedListView.this.subLists[position] = new FixedListView(activity, folderListener, folders, onExpandFolder);
                                        // Each nested level's padding adds to its parent's, so
                                        // deeper folders sit further in.
                                        FixedListView.this.subLists[position].setPadding(ExpandingFoldersAdapter.PADDING_SUBDIR, 0, 0, 0);
                                        v.addView(FixedListView.this.subLists[position]);
                                        if (FixedListView.this.onExpandFolder != null)
                                            FixedListView.this.onExpandFolder.run();
                                    }
                                });
                            }
                        };

                        t.start();
                    }
                });

                addView(v);
            }
        }
    }
}
