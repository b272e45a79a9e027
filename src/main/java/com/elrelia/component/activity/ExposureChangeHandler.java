/*
 * Seek bar handler for white balance on the develop screen. Mode 0 writes tint and any other mode
 * writes temperature, into the sidecar passed in.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class ExposureChangeHandler extends AdjustmentSeekBarListener {
    public final int mode;
    public final Develop develop3;

    public ExposureChangeHandler(Develop develop, int i) {
        super(develop);
        this.mode = i;
        this.develop3 = develop;
    }

    @Override // com.elrelia.component.activity.AdjustmentSeekBarListener
    public final void applyAdjustment(int i, XmpSidecar imageSource, boolean z) {

        int i2 = this.mode;

        switch (i2) {
            case 0:
                Develop develop = this.develop3;
                // Tint is centred at position 150, so 0 gives -150 and 300 gives 150. The raw flag
                // comes from the develop screen's own sidecar, not the one being written. Only
                // when z is set is the develop screen marked as changed.
                imageSource.setTint(i - 150, develop.xmpSidecar.hasValidDcraw());
                if (z) {
                    Develop.markChanged(develop);
                    return;
                }
                return;
            default:
                Develop develop2 = this.develop3;
                // Raw images use an absolute temperature in Kelvin on a quadratic scale.
                if (develop2.xmpSidecar.hasValidDcraw()) {
                    // Example: position 0 gives 2000 K, 1000 gives 0.25*48000+2000 = 14000 K, and
                    // 2000 gives 50000 K. Non-raw images get a relative value of position minus
                    // 1000.
                    imageSource.setTemperature((int) ((Math.pow(i / 2000.0d, 2.0d) * 48000.0d) + 2000.0d), true);
                } else {
                    imageSource.setTemperature(i - 1000, false);
                }
                if (z) {
                    Develop.markChanged(develop2);
                    return;
                }
                return;
        }
    }
}
