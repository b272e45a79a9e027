package com.elrelia.component.activity;

import xmp.ImageSource;

/**
 * Toggle for one develop panel selected by index; indexes 0 to 7 map to fixed groups and any other
 * value falls to RedEyes.
 */
public final class PanelToggleHandler extends ToggleListener {
    public final Develop develop2;
    public final int index;

    public PanelToggleHandler(Develop develop, int i) {
        super(develop);
        this.develop2 = develop;
        this.index = i;
    }

    @Override
    public final void applyChecked(ImageSource imageSource, boolean z) {
        switch (this.index) {
            case 0:
                // The lens profile is stored as an int flag (1 or 0) rather than as a group
                // switch, and does not trigger updatePreview here.
                this.develop2.setLensProfileEnabled(z);
                imageSource.setInt(1, z ? 1 : 0, "crs:LensProfileEnable");
                break;
            case 1:
                imageSource.setGroupEnabled("Curves", z);
                int[] iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 2:
                imageSource.setGroupEnabled("ColorAdjustment", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 3:
                imageSource.setGroupEnabled("Details", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 4:
                imageSource.setGroupEnabled("Lens", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 5:
                imageSource.setGroupEnabled("Effects", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 6:
                imageSource.setGroupEnabled("SplitToning", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            case 7:
                imageSource.setGroupEnabled("Layers", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
            default:
                imageSource.setGroupEnabled("RedEyes", z);
                iArr = Develop.ID_TABLE;
                this.develop2.updatePreview();
                break;
        }
    }
}
