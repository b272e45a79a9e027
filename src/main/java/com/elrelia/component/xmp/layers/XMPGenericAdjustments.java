package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.curves.ControlPoint;

/*
The interface to access the "generic adjustments" in an XMP document.
 */
public interface XMPGenericAdjustments {
    /*
     * Get the Vibrance

     * @return int
     */
    public int getVibrance();

    /*
     * Get the Structure
     * @return int
     */
    public int getStructure();
    /*
     * Set the Vibrance adjustment

     * @param value sets the value
     */
    public void setVibrance(int value);

    /*
     * Get the Saturation

     * @return int

     */
    public int getSaturation();
    /*
     * Set the Saturation adjustment

     * @param value value to set

     */
    public void setSaturation(int value);

    /*
     * Get the Sharpness

     * @return int
     */
    public int getSharpness();

    /**
     * Set the Sharpness adjustment

     * @param value value to set
     */
    public void setSharpness(int value);
    /**
     * Contrast and the setters below take the same integer scale as the other sliders; exposure
     * alone is a float.
     */
    public int getContrast();
    public void setContrast(int value);

    public int getClarity();

    public void setClarity(int value);

    public float getExposure();

    public void setExposure(float value);

    public int getShadows();

    public void setShadows(int value);

    public int getLights();

    public void setLights(int value);

    public int getBlacks();

    public void setBlacks(int value);

    public int getWhites();

    public void setWhites(int value);

    /*
     Get the curve control points for each curve channel.
     */
    ControlPoint[][] getCurvePoints();

    /**
     * Takes one control point array per curve channel, in the same channel order that
     * getCurvePoints returns.
     */
    public void setCurvePoints(ControlPoint[][] curvePoints);

    /*
    Get the RGB curves built from the curve control points.
     */
    public float[][] getRGBCurves(boolean isInverted);

    LivePreview getLivePreview(ExtendedImageView evi);

    /**
     * True when any adjustment differs from its neutral value.
     */
    boolean hasChanges();

    /**
     * False means no curve points could be read, so getRGBCurves has no source data.
     */
    public boolean hasCurves();

    /**
     * When set, the adjustment applies outside the masked area instead of inside it.
     */
    public boolean isInverted();

    public void setInverted(boolean inverted);

}
