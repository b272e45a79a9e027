/*
 * Immutable wrapper that holds a single Activity reference for a callback.
 */
package com.elrelia.component.activity;

import android.app.Activity;

/** Links a permission callback to the activity that asked (GalleryTask's later modes). */
public final class ActivityLink {
    public final Activity activity;

    public ActivityLink(Activity activity) {
        this.activity = activity;
    }
}
