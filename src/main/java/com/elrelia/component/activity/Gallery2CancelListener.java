/*
 * Reacts to a dialog being cancelled in one of several ways picked by kind. Kinds 0 and 2 both
 * report the cancel to the gallery, kind 1 cancels its loader, kind 3 refreshes it, and any other
 * kind closes the activity.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class Gallery2CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Gallery2 gallery;

    public Gallery2CancelListener(Gallery2 gallery22, int i2) {
        this.kind = i2;
        this.gallery = gallery22;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i2 = this.kind;
        Gallery2 gallery22 = this.gallery;
        switch (i2) {
            case 0:
                String[] strArr = Gallery2.PROJECTION;
                gallery22.onDialogCanceled();
                return;
            case 1:
                // Stops the gallery's loader directly, without the onDialogCanceled handling that
                // kinds 0 and 2 use.
                gallery22.loader.cancel();
                return;
            case 2:
                String[] strArr2 = Gallery2.PROJECTION;
                gallery22.onDialogCanceled();
                return;
            case 3:
                String[] strArr3 = Gallery2.PROJECTION;
                // Refreshes with true instead of closing the dialog's work.
                gallery22.refresh(true);
                return;
            default:
                String[] strArr4 = Gallery2.PROJECTION;
                // Any kind above 3 ends the whole activity when the dialog is cancelled.
                gallery22.finish();
                return;
        }
    }
}
