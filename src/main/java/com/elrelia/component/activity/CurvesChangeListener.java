/*
 * Writes an edited curve's points into either a mask's settings or the image's XmpSidecar, chosen
 * by the constructor index, then re-renders through Develop.
 */
package com.elrelia.component.activity;

import app.xmp.corrections.MaskSettings;
import app.crop.XmpSidecar;
import app.curves.CurveApplier;

import com.elrelia.component.xmp.curves.ImageCurves;

public final class CurvesChangeListener extends CurveApplier {
    public final int action;
    public final Develop develop;
    public final MaskSettings target;

    public CurvesChangeListener(Develop develop, MaskSettings target, int index) {
        this.action = index;
        this.develop = develop;
        this.target = target;
    }

    @Override // app.curves.CurveApplier
    public final void apply(ImageCurves curve, boolean useCache) {
        switch (this.action) {
            case 0:
                this.target.setStrokes(curve.getPoints());
                // When useCache is true only the preview is refreshed; otherwise the sidecar is
                // fully reapplied through applyXmp.
                if (useCache) {
                    this.develop.updatePreview();
                    return;
                } else {
                    this.develop.applyXmp(this.develop.xmpSidecar, true);
                    return;
                }
            default:
                ((XmpSidecar) this.target).setStrokes(curve.getPoints());
                if (useCache) {
                    this.develop.updatePreview();
                } else {
                    this.develop.applyXmp(this.develop.xmpSidecar, true);
                }
                int[] ids = Develop.PANEL_IDS;
                this.develop.refreshMasks();
                return;
        }
    }
}
