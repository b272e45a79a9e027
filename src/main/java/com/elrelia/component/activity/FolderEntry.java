/*
 * An immutable row value for the folder picker: the label, an icon resource, a no-preview flag and
 * the file, all fixed at construction.
 */
package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;

/**
 * One row of the folder picker: a storage root, a folder, or (when the picker filters files) a
 * file, whose thumbnail is loaded in place of the icon.
 */
public final class FolderEntry {
    public final String name;
    public final int iconRes;
    public final boolean noPreview;
    public final ExtendedFile file;

    public FolderEntry(String name, int iconRes, boolean noPreview, ExtendedFile file) {
        this.name = name;
        this.iconRes = iconRes;
        this.noPreview = noPreview;
        this.file = file;
    }
}
