package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;
import callbacks.InvocableCallback;

/** Clears the pending path, switches the fragment to the given folder path and reloads it. */
public final class ImportAction implements InvocableCallback {
    public final GalleryFragment owner;
    public final String path;

    public ImportAction(GalleryFragment owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final Object invoke() {
        GalleryFragment owner = this.owner;
        // The pending path is cleared first, so the reload does not switch again to the old
        // pending folder.
        owner.pendingPath = null;
        owner.currentFolder = ExtendedFile.fromPath(owner.getHostContext(), path);
        owner.reloadWithCacheClear(false, null);
        return kotlin.Unit.INSTANCE;
    }
}
