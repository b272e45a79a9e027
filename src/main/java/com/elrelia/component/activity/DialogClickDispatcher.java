/*
 * Handles a button press in one of several Gallery2 dialogs, with branch choosing the reaction. It
 * can ask for storage permission again, open the app settings, re-run the permission check with
 * callback variant 2, reload folders, or close the activity. The dialog and the pressed button
 * index are not used.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

/** Routes dialog button clicks to the matching dialog callbacks. */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final Gallery2 activity;
    public final int branch;

    public DialogClickDispatcher(Gallery2 activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch (branch) {
            // Branches 0 and 3 do the same thing.
            case 0: {
                Gallery2 self = activity;
                self.requestStoragePermission();
                break;
            }
            case 1: {
                Gallery2 self = activity;
                self.openAppSettings();
                break;
            }
            case 2: {
                Gallery2 self = activity;
                self.checkPermission(new GalleryPermissionCallback(self, 2));
                break;
            }
            case 3: {
                Gallery2 self = activity;
                self.requestStoragePermission();
                break;
            }
            case 4: {
                Gallery2 self = activity;
                self.loadFolders(true);
                break;
            }
            // Branch 5 and any value not listed finish the activity.
            default: {
                Gallery2 self = activity;
                self.finish();
                break;
            }
        }
    }
}
