/*
 * Base for develop-screen switches. A subclass writes the new state into the current XMP sidecar.
 * The listener then re-applies that sidecar to the screen and passes the same change to
 * applyToSelection as an EditApplyTask in mode 1.
 */
package com.elrelia.component.activity;

import android.widget.CompoundButton;

import app.crop.XmpSidecar;

public abstract class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Develop develop;

    public ToggleListener(Develop develop) {
        this.develop = develop;
    }

    public abstract void applyChecked(XmpSidecar xmpSidecar, boolean z4);

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z4) {
        Develop develop = this.develop;
        applyChecked(develop.xmpSidecar, z4);
        develop.applyXmp(develop.xmpSidecar, true);
        develop.applyToSelection(new EditApplyTask(this, 1, z4));
    }
}
