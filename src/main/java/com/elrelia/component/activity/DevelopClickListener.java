/*
 * Handles four Develop-screen buttons chosen by the constructor index: a database choice dialog
 * and an auto segmentation dialog for the current XmpSidecar, reopening the current panel, and
 * closing the editor. The two dialog branches do nothing while no sidecar is loaded.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.crop.XmpSidecar;
import alert.AlertParams;
import app.gallery.ViewHelper;
import dialog.DialogBuilder;

import com.tssystems.photomate3.R;

public final class DevelopClickListener implements View.OnClickListener {
    public final int action;
    public final Develop develop;

    public DevelopClickListener(Develop develop, int index) {
        this.action = index;
        this.develop = develop;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                XmpSidecar xmp = this.develop.xmpSidecar;
                if (xmp != null) {
                    ViewHelper.showChooseXmpDbDialog(this.develop.activity, xmp);
                    return;
                }
                return;
            case 1:
                if (this.develop.xmpSidecar != null) {
                    DialogBuilder build = new DialogBuilder(this.develop);
                    build.setTitle(R.string.xmpAutoSegmentation);
                    build.setMessage(R.string.xmpAutoSegmentationDescription);
                    ((AlertParams) build.params).cancelable = true;
                    // Only the positive button is set. It proceeds through ClickDispatcher with
                    // action 5 and the sidecar captured at this moment.
                    build.setPositiveButton(R.string.continueString, new ClickDispatcher(this.develop, 5, this.develop.xmpSidecar));
                    build.show();
                    return;
                }
                return;
            case 2:
                Develop develop = this.develop;
                // Shows the panel stored in currentPanel again.
                develop.showPanel(develop.currentPanel);
                return;
            default:
                int[] ids = Develop.PANEL_IDS;
                // Any index other than 0 to 2 closes the editor, passing true.
                this.develop.closeEditor(true);
                return;
        }
    }
}
