/*
 * Sets a mask's threshold color from a tapped pixel. The color is stored in the correction, shown
 * on the swatch view, and the develop image is reapplied with the changed sidecar.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskSettings;
import app.xmp.corrections.ThresholdCorrection;
import app.ui.GestureHandler;

public final class ColorPickerListener extends GestureHandler {
    public final Develop develop;
    public final MaskSettings settings;
    public final View swatch;

    public ColorPickerListener(Develop develop, MaskSettings maskSettings, View view) {
        this.develop = develop;
        this.settings = maskSettings;
        this.swatch = view;
    }

    @Override // gesture.GestureHandler
    public final void applyPixels(int[] iArr, int i, float f, float f2) {

        // Only touches inside the image pick a color.
        if (f < 0.0f || f >= 1.0f || f2 < 0.0f || f2 >= 1.0f) {
            return;
        }
        // The mask settings must be a ThresholdCorrection, or this cast throws a
        // ClassCastException.
        LocalCorrection correction = (ThresholdCorrection) this.settings;
        correction.writeFloat("crs:ThresholdColor", i);
        // The swatch is painted from the value read back rather than from i, so it shows what the
        // correction actually stores.
        this.swatch.setBackgroundColor((int) correction.readFloat("crs:ThresholdColor"));
        Develop develop = this.develop;
        develop.applyXmp(develop.xmpSidecar, true);
    }
}
