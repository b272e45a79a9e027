/*
 * Once the dialog is on screen, installs handlers on its neutral and negative buttons that forward
 * to ToggleClickListener variants 0 and 1 of the shared options object.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.Button;

import app.gallery2.CameraToggle;
import android.app.AlertDialog;

/** Listens for dialog show events for a dialog. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final CameraToggle options;

    public DialogShowListener(AlertDialog dialog, CameraToggle options) {
        this.dialog = dialog;
        this.options = options;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The buttons are fetched here because getButton returns them once the dialog is shown. A
        // listener set directly on a button also replaces the dialog's default dismiss on click.
        Button displayToggle = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        displayToggle.setOnClickListener(new ToggleClickListener(options, 0));
        Button datePreviewToggle = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        datePreviewToggle.setOnClickListener(new ToggleClickListener(options, 1));
    }
}
