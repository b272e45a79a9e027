package com.elrelia.component.xmp.layers;

public interface XMPLensAdjustments {
    /*
        Set whether a lens profile is used for correction.
         */
    void setUseLensProfile(boolean useProfile);

    /*
    Set how much lens distortion should be corrected for.
     */
    void setLensDistortion(int correction);

    /*
    Set the midpoint used for vignette correction.
     */
    void setVignetteMidpoint(int midpoint);

    /**
     * Perspective values are signed integers, with zero meaning no correction.
     */
    void setPerspectiveVertical(int value);

    void setPerspectiveHorizontal(int value);

    void setPerspectiveScale(int value);

    /**
     * Profile scale values weight how strongly each profile correction is applied.
     */
    int getLensProfileDistortionScale();

    void setLensProfileDistortionScale(int scale);

    int getLensProfileChromaticAberrationScale();

    void setLensProfileChromaticAberrationScale(int scale);

    int getLensProfileVignettingScale();

    void setLensProfileVignettingScale(int scale);

    int getLensDistortion();

    int getPerspectiveHorizontal();

    int getPerspectiveVertical();

    int getLensChromaticBlue();

    int getLensChromaticRed();
}
