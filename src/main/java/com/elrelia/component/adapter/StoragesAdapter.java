/*
 * Supplies each mount point's display name, icon resource and the folder to open when it is
 * clicked, for the expanding folders list.
 */
package com.elrelia.component.adapter;

import com.elrelia.component.activity.Gallery;
import com.elrelia.component.filesystem.ExtendedFile;
import com.elrelia.component.filesystem.FileSystem;

import java.util.List;

public class StoragesAdapter extends ExpandingFoldersAdapter<FileSystem.MountPoint> {

    public StoragesAdapter(Gallery gallery, int textViewResourceId, List<FileSystem.MountPoint> values) {
        super(gallery, textViewResourceId, values);
    }

    @Override
    public String getText(int position) {
        return getItem(position).getName(getContext());
    }

    @Override
    public int getImageRessource(int position) {
        return FileSystem.getMountImageRessource(getItem(position));
    }

    @Override
    public ExtendedFile getClickFolder(int position) {
        FileSystem.MountPoint mountPoint = getItem(position);
        // mount points of type 5 have no folder to open
        if (mountPoint.getType() == 5) {
            return null;
        }

        // Wraps the mount point's path as an ExtendedFile bound to the adapter's context. For any
        // other type, this path is the folder that is opened.
        return ExtendedFile.fromString(getContext(), mountPoint.getPath());
    }
}
