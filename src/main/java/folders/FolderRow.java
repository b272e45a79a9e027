/*
 * Pairs a folder list adapter with one row index, so a handler can act on that row.
 */
package folders;

import adapters.LibraryFolderAdapter;

/** A row of the library manager's folder list: the adapter and the row's position. */
public final class FolderRow {
    public final LibraryFolderAdapter list;
    /**
     * Index of the row within the adapter.
     */
    public final int position;

    public FolderRow(LibraryFolderAdapter list, int position) {
        this.list = list;
        this.position = position;
    }
}
