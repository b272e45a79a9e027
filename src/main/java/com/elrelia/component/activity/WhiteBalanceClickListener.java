/*
 * Resets tint or temperature on the develop sidecar when the button is clicked. It then reapplies
 * the settings and passes the change to the selection.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.crop.XmpSidecar;

public final class WhiteBalanceClickListener implements View.OnClickListener {
    public final int mode;
    public final Develop develop;

    public WhiteBalanceClickListener(Develop develop, int i) {
        this.mode = i;
        this.develop = develop;
    }

    // Mode 0 clears the tint entries, any other mode the temperature entries.
    public final void applyPreset(XmpSidecar imageSource) {

        switch (this.mode) {
            case 0:
                imageSource.removeNode(0, "photomate:Tint");
                imageSource.removeNode(1, "crs:Tint");
                return;
            default:
                imageSource.removeNode(1, "crs:Temperature");
                imageSource.removeNode(0, "photomate:WhiteBalance");
                return;
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {

        Develop develop = this.develop;

        // Entries are removed before applySettings so the reapply runs without them.
        // applyToSelection then gets a ForwardingCallback in mode 1 tied to this listener.
        applyPreset(develop.xmpSidecar);
        Develop.applySettings(develop.xmpSidecar, develop, true);
        develop.applyToSelection(new ForwardingCallback(this, 1));
    }
}
