/*
 * Writes a toggle's checked state into the XmpSidecar as one of two boolean settings, picked by
 * the constructor index.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class InvertOrBaseCurveOption extends ToggleListener {
    public final int action;

    public InvertOrBaseCurveOption(Develop activity, int index) {
        super(activity);
        this.action = index;
    }

    @Override // com.elrelia.component.activity.ToggleListener
    public final void applyChecked(XmpSidecar sidecar, boolean checked) {
        switch (this.action) {
            case 0:
                // Index 0 sets the invert colors flag; every other index sets the raw base curve
                // flag.
                sidecar.setBooleanValue("photomate:InvertColors", checked, 0);
                return;
            default:
                sidecar.setBooleanValue("photomate:RawBaseCurve", checked, 0);
                return;
        }
    }
}
