/*
 * Maps a seek bar position to the clone source offset of a mask correction: X in mode 0, Y in any
 * other mode.
 */
package com.elrelia.component.activity;

import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.MaskSettings;

public final class ToneSliderHandler extends AdjustmentSeekBarListener {
    public final int mode;
    public final CloneOffsetAccessor slider;

    public ToneSliderHandler(Develop develop, MaskSettings maskSettings, CloneOffsetAccessor cloneOffsetAccessor, int i) {
        super(develop, maskSettings);
        this.mode = i;
        this.slider = cloneOffsetAccessor;
    }

    @Override // com.elrelia.component.activity.AdjustmentSeekBarListener
    public final void setAdjustments(int i, MaskSettings maskSettings) {

        switch (this.mode) {
            case 0:
                // Position 10000 is the centre: 0 gives -0.5, 10000 gives 0 and 20000 gives 0.5,
                // so a 0 to 20000 bar spans -0.5 to 0.5.
                this.slider.setCloneOffsetX((i - 10000) / 20000.0f);
                return;
            default:
                this.slider.setCloneOffsetY((i - 10000) / 20000.0f);
                return;
        }
    }
}
