/*
 * Builds each library folder row on top of ArrayAdapter's own row view and attaches its button
 * listeners on every call, so a recycled view always acts on the folder at its current position.
 * Deletion works directly on the shared PhotoDatabase.database. Refresh hands ExtraHolder a
 * FolderRow made from this adapter and the position.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import com.elrelia.component.activity.LibraryRefresher;
import folders.FolderRow;
import library.LibraryManager;
import metadata.ExtraHolder;

/**
 * The rows of the library manager: each library folder with its file count, a delete button
 * (removes the folder and its entries from the library, then onChanged runs) and a refresh button (scans it again).
 */
public final class LibraryFolderAdapter extends ArrayAdapter<ExtendedFile> {
    public ExtendedFile[] folders;
    public LibraryManager libraryManager;
    public Runnable onChanged;

    public LibraryFolderAdapter(Context context, int resource, int textViewResourceId, ExtendedFile[] folders) {
        super(context, resource, textViewResourceId, folders);
        this.folders = folders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills the text view given as
        // textViewResourceId with the folder's toString.
        View view = super.getView(position, convertView, parent);
        ExtendedFile folder = folders[position];
        ((TextView) view.findViewById(R.id.name)).setText(folder.getShortPath());
        ((TextView) view.findViewById(R.id.count)).setText("(" + PhotoDatabase.countFiles(folder) + ")");
        view.findViewById(R.id.delete).setOnClickListener(v -> {
            // The folder row is matched by folder.toString(), while the entries below it are
            // matched by the canonical path.
            PhotoDatabase.database.delete("libraryFolders", "path = ?", new String[]{folder.toString()});
            // its catalogue entries go with it
            String[] below = {folder.getCanonicalPath() + "/%"};
            PhotoDatabase.database.delete("library", "path LIKE ?", below);
            PhotoDatabase.database.delete("libraryKeywords", "path LIKE ?", below);
            PhotoDatabase.database.delete("libraryRaw", "path LIKE ?", below);
            if (onChanged != null) {
                onChanged.run();
            }
        });
        view.findViewById(R.id.refresh).setOnClickListener(v -> {
            ExtraHolder.refresh(getContext(), new LibraryRefresher(new FolderRow(this, position), 1));
        });
        return view;
    }
}
