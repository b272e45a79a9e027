package com.elrelia.component.xmp.layers;

/*
Interface used to manage a layer with a scale factor.
 */
public interface XMPScaleFactorSupport {
    /**
     * Get the scale factor.
     *
     * @return the scale factor
     */
    float getScaleFactor();

    /**
     * Set the scale factor

     * @param scaleFactor the scale factor to set
     */
    void setScaleFactor(float scaleFactor);
}
