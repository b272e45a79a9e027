/*
 * Applies a develop panel's on/off switch to the image's XMP sidecar, with index choosing the
 * panel. Index 0 toggles the lens profile on the Develop screen and as the crs:LensProfileEnable
 * integer, 1 or 0. Indices 1 to 7 set the enabled flag of Curves, ColorAdjustment, Details, Lens,
 * Effects, SplitToning or Layers, and any other index sets RedEyes. Each of these flag changes is
 * followed by a preview update.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class PanelToggleHandler extends ToggleListener {
    public final Develop develop2;
    public final int index;

    public PanelToggleHandler(Develop develop, int i) {
        super(develop);
        // develop2 keeps the Develop reference with its concrete type; the same object is also
        // passed to ToggleListener.
        this.develop2 = develop;
        this.index = i;
    }

    @Override
    public final void applyChecked(XmpSidecar imageSource, boolean z) {
        switch (this.index) {
            case 0:
                this.develop2.setLensProfileEnabled(z);
                // Index 0 does not call updatePreview in this method, unlike every other index.
                imageSource.setIntegerValue(1, z ? 1 : 0, "crs:LensProfileEnable");
                break;
            case 1:
                imageSource.setEnabledFlag("Curves", z);
                int[] iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 2:
                imageSource.setEnabledFlag("ColorAdjustment", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 3:
                imageSource.setEnabledFlag("Details", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 4:
                imageSource.setEnabledFlag("Lens", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 5:
                imageSource.setEnabledFlag("Effects", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 6:
                imageSource.setEnabledFlag("SplitToning", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            case 7:
                imageSource.setEnabledFlag("Layers", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
            default:
                imageSource.setEnabledFlag("RedEyes", z);
                iArr = Develop.PANEL_IDS;
                this.develop2.updatePreview();
                break;
        }
    }
}
