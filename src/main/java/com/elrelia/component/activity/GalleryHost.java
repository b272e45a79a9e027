/*
 * Contract through which a gallery fragment reaches its hosting screen for folder, filter and
 * intent data and starts or closes activities. Hosts without a media store filter can rely on the
 * default, which returns null.
 */
package com.elrelia.component.activity;

import android.content.Intent;

import app.filebrowser.ExtendedFile;

import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;

public interface GalleryHost {
    ExtendedFile getBrowseFilters();

    Intent getIntent();

    LibraryFilter getLibraryFilter();

    ExtendedFile getCurrentFolder();

    void startActivityForResult(Intent intent, int i);

    void finish();

    default MediaStoreFilter getMediaStoreFilter() {
        return null;
    }
}
