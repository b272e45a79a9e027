/*
 * Turns a seek-bar value into one Camera Raw setting in an XmpSidecar, with the setting picked by
 * the mode fixed at construction. applyAdjustment is the only work done here; the value handling
 * in the base listener then reaches the sidecar through this override.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class CameraRawValueSetter extends AdjustmentSeekBarListener{
    /**
     * Selects the written property: 0 to 9 each map to one property, and any other value falls to
     * VignetteMidpoint.
     */
    public final int mode;

    public CameraRawValueSetter(Develop developActivity, int mode) {
        super(developActivity);
        this.mode = mode;
    }
    @Override
    public final void applyAdjustment(int value, XmpSidecar xmpSource, boolean isSave) {
        // Properties written as value - 100 are centred on zero. A value of 150 stores 50, and 0
        // stores -100. Lens profile scales and the vignette midpoint store the value unchanged.
        // isSave is not read here.
        switch(this.mode) {
            case 0:
                xmpSource.setIntegerValue(1, value - 100, "crs:PerspectiveVertical");
                return;
            case 1:
                xmpSource.setIntegerValue(1, value - 100, "crs:PerspectiveHorizontal");
                return;
            case 2:
                xmpSource.setIntegerValue(1, value - 100, "crs:LensManualChromaticRed");
                return;
            case 3:
                xmpSource.setIntegerValue(1, value - 100, "crs:LensManualChromaticBlue");
                return;
            case 4:
                xmpSource.setIntegerValue(1, value, "crs:LensProfileVignettingScale");
                return;
            case 5:
                xmpSource.setIntegerValue(1, value, "crs:LensProfileChromaticAberrationScale");
                return;
            case 6:
                xmpSource.setIntegerValue(1, value, "crs:LensProfileDistortionScale");
                return;
            case 7:
                xmpSource.setIntegerValue(1, value - 100, "crs:LensManualDistortionAmount");
                return;
            case 8:
                // Shifts the value up by 50, so a value of 0 stores 50.
                xmpSource.setIntegerValue(1, value + 50, "crs:PerspectiveScale");
                return;
            case 9:
                xmpSource.setIntegerValue(1, value - 100, "crs:VignetteAmount");
                return;
            default:
                xmpSource.setIntegerValue(1, value, "crs:VignetteMidpoint");
        }
    }
}
