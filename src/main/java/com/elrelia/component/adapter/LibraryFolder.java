/*
 * Lists the folders of one library. Each row shows the folder's short name, its file count and
 * buttons to delete or refresh it. setActivity must be called before rows are drawn, because
 * counts and refreshes go through the LibraryWorker it creates. setOnDelete supplies what runs
 * after a deletion.
 */
package com.elrelia.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.library.LibraryWorker;
import com.elrelia.component.persistence.Database;
import com.tssystems.photomate3.R;

public class LibraryFolder extends ArrayAdapter<ExtendedFile> {
    ExtendedFile[] info;
    private int folderId;
    private LibraryWorker library;
    private Runnable onDelete;

    public LibraryFolder(Context context, int resource, int textViewResourceId,
                         ExtendedFile[] objects) {
        super(context, resource, textViewResourceId, objects);
        info = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        view = super.getView(position, convertView, parent);
        // Any exception while filling the row is caught, leaving the row as the base ArrayAdapter
        // rendered it.
        try {

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(info[position].shortFolder());
            int count = library.getFileCount(info[position]);
            TextView txtCount = (TextView) view.findViewById(R.id.count);
            txtCount.setText("(" + count + ")");

            View delete = view.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the folder from the database only. The adapter's array is not
                    // changed here, so the onDelete callback is where the caller reacts.
                    Database myDb = new Database(getContext());
                    myDb.deleteLibraryFolder(info[position]);
                    onDelete.run();
                }
            });

            View refresh = view.findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // chooseLibraryMode decides whether previews are generated. The callback then
                    // shows a background-work toast and starts an EXIF-only update of this folder.
                    LibraryWorker.chooseLibraryMode(getContext(), new LibraryWorker.onGeneratePreviews() {

                        @Override
                        public void done(boolean generatePreviews) {
                            Toast.makeText(LibraryFolder.this.getContext(), LibraryFolder.this.getContext().getString(R.string.libraryRefreshBackground), Toast.LENGTH_LONG).show();
                            library.updateFolder(info[position], generatePreviews, LibraryWorker.UPDATE_EXIF_ONLY, null);
                        }
                    });

                }
            });
        } catch (Throwable err) {
        }
        return view;
    }

    public void setActivity(Activity activity, int libraryId) {
        library = new LibraryWorker(activity, libraryId);
    }

    public void setFolderId(int id) {
        folderId = id;
    }

    public void setOnDelete(Runnable onDelete) {
        this.onDelete = onDelete;
    }
}
