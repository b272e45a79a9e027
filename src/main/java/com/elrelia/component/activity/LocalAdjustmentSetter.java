/*
 * Writes a seek bar value into one field of a local XMP correction, chosen by kind at
 * construction. Kinds 0 to 3 store the raw progress as colorize, colorize hue, hue shift or blur.
 * Any other kind stores the correction amount.
 */
package com.elrelia.component.activity;

import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskSettings;

public final class LocalAdjustmentSetter extends AdjustmentSeekBarListener {
    public final LocalCorrection settings;
    public final int kind;

    public LocalAdjustmentSetter(Develop develop, MaskSettings maskSettings, LocalCorrection localCorrection, int i) {
        super(develop, maskSettings);
        this.kind = i;
        this.settings = localCorrection;
    }

    @Override
    public final void setAdjustments(int i, MaskSettings maskSettings) {
        switch (this.kind) {
            case 0:
                this.settings.writeFloat("crs:LocalColorize", i);
                break;
            case 1:
                this.settings.writeFloat("crs:LocalColorizeHue", i);
                break;
            case 2:
                this.settings.writeFloat("crs:LocalShiftHue", i);
                break;
            case 3:
                this.settings.writeFloat("crs:LocalBlur", i);
                break;
            default:
                // The amount is stored as a fraction of 100, so progress 75 becomes 0.75.
                this.settings.writeFloat("crs:CorrectionAmount", i / 100.0f);
                break;
        }
    }
}
