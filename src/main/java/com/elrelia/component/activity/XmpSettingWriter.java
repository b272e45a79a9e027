/*
 * Writes one integer setting into whatever XmpSidecar it is given, with the mode choosing the
 * setting. Modes 0 to 4 match DevelopSelectionListener's first five spinner modes, and any other
 * mode sets the luminance mode.
 */
package com.elrelia.component.activity;

import com.google.android.gms.internal.mlkit_vision_common.c6_2;

import app.crop.XmpSidecar;

public final class XmpSettingWriter extends c6_2 {
    public final int mode;
    public final int value;

    /**
     * The argument order is value first and mode second, the reverse of the other listeners'
     * constructors in this package.
     */
    public XmpSettingWriter(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_common.c6_2
    public void a(XmpSidecar target) {
        switch (mode) {
            case 0:
                target.setIntegerValue(0, value, "photomate:ProcessVersion");
                break;
            case 1:
                target.setIntegerValue(0, value, "photomate:AutomaticChromaticAberrationCorrection");
                break;
            case 2:
                target.setColorMapping(0, value);
                break;
            case 3:
                target.setColorMapping(1, value);
                break;
            case 4:
                target.setColorMapping(2, value);
                break;
            default:
                target.setLuminanceMode(value);
                break;
        }
    }
}
