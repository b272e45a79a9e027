package com.elrelia.component.activity;

import android.view.View;

import app.crop.XmpSidecar;
import app.gallery.ViewHelper;

import com.tssystems.photomate3.R;

/**
 * Click handler for the develop screen, with the branch picked by the action index; unknown
 * indexes close the editor.
 */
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
                XmpSidecar xmp = this.develop.xmp;
                // Both sidecar actions do nothing when no sidecar is loaded.
                if (xmp != null) {
                    ViewHelper.showChooseXmpDbDialog(this.develop.activity, xmp);
                    return;
                }
                return;
            case 1:
                if (this.develop.xmp != null) {
                    k6.b_2 build = new k6.b_2(this.develop);
                    build.E(R.string.xmpAutoSegmentation);
                    build.z(R.string.xmpAutoSegmentationDescription);
                    ((f.b_2) build.b).m = true;
                    build.C(R.string.continueString, new ContinueClickListener(this.develop, 1));
                    build.q();
                    return;
                }
                return;
            case 2:
                Develop develop = this.develop;
                // Reopens the panel that is already current, which refreshes it.
                develop.showPanel(develop.currentPanel);
                return;
            default:
                int[] ids = Develop.IDS;
                this.develop.closeEditor(true);
                return;
        }
    }
}
