/*
 * Reloads the camera import file list when the user picks a folder in the dialog spinner. The
 * first selection event is skipped, and the dialog is cancelled before the list loads with the
 * chosen folder and the preview flag.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import android.app.AlertDialog;
import app.gallery2.CameraToggle;

public final class SpinnerSelectionListener4 implements AdapterView.OnItemSelectedListener {
    public final cameraImport owner;
    /**
     * Starts true so that only the first selection event, the one reported when the spinner is
     * shown, is skipped.
     */
    public boolean initialized = true;
    public final CameraToggle options;
    public final boolean showPreview;
    public final AlertDialog dialog;

    public SpinnerSelectionListener4(cameraImport cameraimport, CameraToggle cameraToggle, AlertDialog alertDialogHandle, boolean z) {
        this.owner = cameraimport;
        this.options = cameraToggle;
        this.dialog = alertDialogHandle;
        this.showPreview = z;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // Ignore the selection the spinner reports when it is first shown
        if (this.initialized) {
            this.initialized = false;
            return;
        }
        // Position 0 means no folder filter (null); later positions map to collectNames entries
        // one lower, so position 2 picks the second name, which relies on that collection keeping
        // the spinner's order.
        String folder = i == 0 ? null : (String) this.options.collectNames().toArray()[i - 1];
        // The dialog is cancelled before the list loads.
        this.dialog.cancel();
        this.owner.loadFileList(folder, this.showPreview);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
