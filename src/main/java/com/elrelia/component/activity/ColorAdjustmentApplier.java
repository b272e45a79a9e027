/*
 * Writes one colour slider value into the XMP sidecar as a saturation, hue or luminance adjustment
 * for a single hue band, using the mode and band index fixed at construction.
 */
package com.elrelia.component.activity;

import app.crop.RawSettings;
import app.crop.XmpSidecar;

public final class ColorAdjustmentApplier extends AdjustmentSeekBarListener {
    public final int mode;
    public final int index;

    public ColorAdjustmentApplier(Develop develop, int i, int i2) {
        super(develop);
        this.mode = i;
        this.index = i2;
    }

    @Override // com.elrelia.component.activity.AdjustmentSeekBarListener
    public final void applyAdjustment(int i, XmpSidecar xmpSidecar, boolean z) {
        String[] strArr = RawSettings.HUE_NAMES;
        // Slider progress is offset by 100 so that 100 stores 0. For example, 130 stores 30 and 60
        // stores -40.
        int i2 = i - 100;
        int i3 = this.mode;
        int i4 = this.index;
        // Mode 0 writes saturation and mode 2 writes hue. Every other mode, including 1, falls
        // through to luminance.
        if (i3 == 0) {
            xmpSidecar.ensureDocument();
            xmpSidecar.setIntegerValue(1, i2, "crs:SaturationAdjustment" + strArr[i4]);
        } else if (i3 == 2) {
            xmpSidecar.ensureDocument();
            xmpSidecar.setIntegerValue(1, i2, "crs:HueAdjustment" + strArr[i4]);
        } else {
            xmpSidecar.ensureDocument();
            xmpSidecar.setIntegerValue(1, i2, "crs:LuminanceAdjustment" + strArr[i4]);
        }
    }
}
