/*
 * Receives the outcome of a permission request and reacts according to the mode fixed at
 * construction, casting the target to the type that mode expects. On a grant it resumes intent
 * handling, startup, a follow-up screen or the library manager. On a refusal it shows a message
 * and closes, continues startup anyway, ends the access request, or warns that notifications are
 * needed.
 */
package com.elrelia.component.activity;

import android.widget.Toast;

import com.tssystems.photomate3.R;

import app.gallery.ViewHelper;

public final class GalleryPermissionCallback extends ViewHelper {
    public final int mode;
    public final Object target;

    public GalleryPermissionCallback(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // app.gallery.ViewHelper
    public final void onCancelled() {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                GalleryHolder galleryHolder = (GalleryHolder) obj;
                Gallery gallery = galleryHolder.gallery;
                // A long toast explains that access is needed, and then the gallery finishes.
                Toast.makeText(gallery.context, R.string.accessNeeded, 1).show();
                gallery.finish();
                return;
            case 1:
                // Mode 1 continues startup the same way whether or not permission was granted.
                Gallery.continueStartup((Gallery) obj);
                return;
            case 2:
                Gallery2 gallery2 = (Gallery2) obj;
                String[] strArr = Gallery2.PERMISSIONS;
                gallery2.finishAccessRequest(true);
                return;
            default:
                // The fragment stays open, and only the toast is shown.
                Toast.makeText(((GalleryFragment) obj).getHostContext(), R.string.permissionNotifyRequired, 1).show();
                return;
        }
    }

    @Override // app.gallery.ViewHelper
    public final void onGranted() {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                Gallery gallery = ((GalleryHolder) obj).gallery;
                int i2 = Gallery.REQUEST_CODE;
                gallery.handleIntent(gallery.getIntent());
                return;
            case 1:
                Gallery.continueStartup((Gallery) obj);
                return;
            case 2:
                Gallery2 gallery2 = (Gallery2) obj;
                // The intent built with true is tried first. If starting it throws, the intent
                // built with false is tried. Only if both fail is the permission error shown, and
                // the screen then stays open.
                try {
                    gallery2.startActivity(Gallery2.buildIntent(gallery2, true));
                } catch (Throwable unused) {
                    try {
                        gallery2.startActivity(Gallery2.buildIntent(gallery2, false));
                    } catch (Throwable unused2) {
                        String[] strArr = Gallery2.PERMISSIONS;
                        gallery2.showPermissionError();
                        return;
                    }
                }
                // Reached after either start succeeds.
                gallery2.finish();
                return;
            default:
                ((GalleryFragment) obj).showLibraryManager();
                return;
        }
    }
}
