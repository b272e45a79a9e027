/*
 * Sets whether the mask is inverted from the switch state, then applies the current sidecar again
 * with true so the edit takes effect in Develop.
 */
package com.elrelia.component.activity;

import android.widget.CompoundButton;

import app.xmp.corrections.MaskSettings;

public final class DevelopCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Develop develop;
    public final MaskSettings option;

    public DevelopCheckChangeListener(Develop develop2, MaskSettings maskSettings) {
        this.develop = develop2;
        this.option = maskSettings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int[] iArr = Develop.PANEL_IDS;
        this.option.setInverted(z);
        Develop develop2 = this.develop;
        develop2.applyXmp(develop2.xmpSidecar, true);
    }
}
