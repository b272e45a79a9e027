/*
 * Checks every entry of a CameraToggle for kind 0 and unchecks them all for any other kind.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.gallery2.CameraToggle;

public final class ToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final CameraToggle target;

    public ToggleClickListener(CameraToggle target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch(this.kind) {
            case 0:
                int mode = cameraImport.DEFAULT_MODE;
                this.target.setAllChecked(true);
                break;
            default:
                int mode_1 = cameraImport.DEFAULT_MODE;
                this.target.setAllChecked(false);
        }
    }
}
