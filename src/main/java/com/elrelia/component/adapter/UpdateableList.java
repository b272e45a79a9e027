/*
 * Contract for objects that accept a new list of files.
 */
package com.elrelia.component.adapter;

import app.filebrowser.ExtendedFile;

import java.util.List;

public interface UpdateableList {

    public void updateFiles(List<ExtendedFile> list);
}
