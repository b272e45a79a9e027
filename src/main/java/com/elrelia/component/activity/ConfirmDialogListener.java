/*
 * Dialog button listener for Gallery2 that retries when the action is 0 and finishes the activity
 * for any other action.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Gallery2 gallery;

    public ConfirmDialogListener(Gallery2 gallery2, int i) {
        this.action = i;
        this.gallery = gallery2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;

        Gallery2 gallery = this.gallery;
        // The pressed button index is ignored, so the outcome depends only on the action given at
        // construction.
        switch (i2) {
            case 0:
                String[] strArr = Gallery2.permissions;
                gallery.retry();
                return;
            default:
                gallery.finish();
                return;
        }
    }
}
