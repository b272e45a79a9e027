/*
 * Resumes Gallery with the stored intent once a permission request finishes, whether the user
 * granted or cancelled it, so the gallery continues opening in both cases.
 */
package com.elrelia.component.activity;

import android.content.Intent;

import app.gallery.ViewHelper;

public final class GalleryCallback extends ViewHelper {
    public final Gallery gallery;
    public final Intent intent;

    public GalleryCallback(Gallery gallery, Intent intent) {
        this.gallery = gallery;
        this.intent = intent;
    }

    @Override // app.gallery.ViewHelper
    public final void onCancelled() {
        int view = Gallery.DEFAULT_VIEW;
        this.gallery.continueWithIntent(this.intent);
    }

    @Override // app.gallery.ViewHelper
    public final void onGranted() {
        int view = Gallery.DEFAULT_VIEW;
        this.gallery.continueWithIntent(this.intent);
    }
}
