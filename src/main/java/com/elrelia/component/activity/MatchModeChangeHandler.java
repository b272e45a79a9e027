/*
 * Toggle listener that writes a match mode into a threshold correction when its option is checked.
 */
package com.elrelia.component.activity;

import app.xmp.corrections.ThresholdCorrection;
import app.crop.XmpSidecar;

public final class MatchModeChangeHandler extends ToggleListener {
    public final int mode;
    public final ThresholdCorrection settings;

    public MatchModeChangeHandler(Develop develop, ThresholdCorrection thresholdCorrection, int i) {
        super(develop);
        this.mode = i;
        this.settings = thresholdCorrection;
    }

    @Override // com.elrelia.component.activity.ToggleListener
    public final void applyChecked(XmpSidecar imageSource, boolean z) {

        int i = this.mode;
        // The stored value follows the mode: 0 writes 0, 1 writes 1, and any other mode writes 2.
        // Unchecking writes nothing, so the previous value stays until another option is checked.
        switch (i) {
            case 0:
                if (z) {
                    this.settings.writeFloat("crs:MatchMode", 0);
                    return;
                }
                return;
            case 1:
                if (z) {
                    this.settings.writeFloat("crs:MatchMode", 1);
                    return;
                }
                return;
            default:
                if (z) {
                    this.settings.writeFloat("crs:MatchMode", 2);
                    return;
                }
                return;
        }
    }
}
