/*
 * Handles the folder picker's three buttons, chosen by rule. Rule 0 returns the current folder as
 * the "folder" extra with result -1, but first asks for write access when the folder lies on a
 * storage root it cannot write. Rule 1 cancels with result 0. Any other rule opens the
 * create-folder dialog in the current folder. Rule 0 and the default do nothing while no folder is
 * current.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.view.View;

public final class PickFolderClickListener implements View.OnClickListener {
    public final int rule;
    public final PickFolder folder;

    public PickFolderClickListener(final PickFolder folder, final int rule) {
        this.rule = rule;
        this.folder = folder;
    }

    @Override
    public final void onClick(View v) {
        final int i = rule;
        final PickFolder pickFolder = folder;
        switch (i) {
            case 0: {
                if (pickFolder.currentFolder != null) {
                    int initMarker = PickFolder.INIT_MARKER;
                    // a folder on a storage root without write access needs access first
                    if (pickFolder.currentFolder.findStorageRoot() != null && !pickFolder.currentFolder.canWrite()) {
                        // Returns without a result or finish, so the picker stays open while
                        // access is requested.
                        PickFolder.requestWriteAccess(pickFolder, pickFolder.currentFolder);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("folder", pickFolder.currentFolder.toString());
                    pickFolder.setResult(-1, intent);
                    pickFolder.finish();
                    return;
                }
                return;
            }

            case 1: {
                pickFolder.setResult(0);
                pickFolder.finish();
                return;
            }

            default: {
                if (pickFolder.currentFolder != null) {
                    PickFolder.showCreateFolderDialog(pickFolder.dialogContext, pickFolder.currentFolder, new TaggedValue(this, 1));
                }

            }
        }
    }
}
