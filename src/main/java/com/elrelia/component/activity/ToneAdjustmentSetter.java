/*
 * Maps a slider position to a value for the given MaskSettings according to kind, and getProgress
 * maps a stored value back to a position; each direction subtracts or adds the fixed centre.
 */
package com.elrelia.component.activity;

import app.xmp.corrections.MaskSettings;

/**
 * Slider listener for the tone sliders of the basics section, written through the generic
 * adjustments of the settings (the image's sidecar, or a mask's when one is given). Kind 0 is the
 * exposure (bar 0 to 1000 centred on 500, in hundredths of a stop); kinds 1 to 3 are contrast,
 * lights and shadows (bar 0 to 200 centred on 100, stored as -100 to 100).
 */
public final class ToneAdjustmentSetter extends AdjustmentSeekBarListener {
    public final int kind;

    public ToneAdjustmentSetter(Develop develop, int kind) {
        super(develop);
        this.kind = kind;
    }

    @Override
    public final void setAdjustments(int progress, MaskSettings target) {
        switch (kind) {
            case 0:
                // E.g. position 650 gives (650 - 500) / 100 = 1.5, and position 0 gives -5.
                target.setStrength((progress - 500) / 100.0f);
                return;
            case 1:
                // E.g. position 140 gives 40, and position 0 gives -100.
                target.setHardness(progress - 100);
                return;
            case 2:
                target.setTool(progress - 100);
                return;
            default:
                // Any kind above 2 lands here.
                target.setTolerance(progress - 100);
        }
    }

    /** The bar position that shows the value of this kind stored in settings. */
    public static int getProgress(MaskSettings settings, int kind) {
        switch (kind) {
            case 0:
                // E.g. an amount of -0.25 gives round(-25) + 500 = 475.
                return Math.round(settings.getAmount() * 100.0f) + 500;
            case 1:
                return settings.getTolerance() + 100;
            case 2:
                return settings.getRadius() + 100;
            default:
                return settings.getDensity() + 100;
        }
    }
}
