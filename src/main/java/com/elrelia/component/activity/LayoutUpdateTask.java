package com.elrelia.component.activity;

import android.app.Activity;
import android.widget.LinearLayout;

import app.filebrowser.ExtendedFile;
import tasks.ViewTask;
import app.crop.RawSettings;
import app.crop.XmpSidecar;

/**
 * Runs as a background view task that reads a gallery item's XMP sidecar. If the row view still
 * belongs to the same item, it posts an EditedBadgeUpdater to the UI thread with whether that item
 * is inverted.
 */
public final class LayoutUpdateTask extends ViewTask {
    public final LinearLayout layout;
    public final GalleryFragment host;
    public final ExtendedFile source;
    public final boolean includeMetadata;

    public LayoutUpdateTask(LinearLayout linearLayout, int i, GalleryFragment galleryFragment, ExtendedFile extendedFile, boolean z) {
        super(linearLayout, i);
        this.layout = linearLayout;
        this.host = galleryFragment;
        this.source = extendedFile;
        this.includeMetadata = z;
    }

    @Override // tasks.ViewTask
    public final void execute() {
        boolean isInverted;
        GalleryFragment galleryFragment = this.host;
        RawSettings xmpSidecar = new XmpSidecar(galleryFragment.getHostContext(), this.source, false);
        // The inverted state counts only when metadata was requested. Otherwise false is posted.
        if (this.includeMetadata && xmpSidecar.isInverted()) {
            isInverted = true;
        } else {
            isInverted = false;
        }
        // A tag of 0 skips the check. Any other tag requires the view's tag to hold an Integer.
        int i = this.tag;
        // Only update when the view still shows the item this task was started for.
        if (i == 0 || ((Integer) this.view.getTag()).intValue() == i) {
            Activity activity = galleryFragment.hostActivity;
            // Nothing is posted once the fragment has no host activity.
            if (activity != null) {
                activity.runOnUiThread(new EditedBadgeUpdater(this.layout, isInverted));
            }
        }
    }
}
