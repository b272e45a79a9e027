package com.elrelia.component.xmp.layers;

/*
Interface used to get and set Luminance values.
 */
public interface XMPLuminanceSupport {
    /**
     * Returns the integer luminance adjustment for the layer.
     */
    int getLuminance();

    /**
     * Set the Luminance adjustment

     * @param value int value to set
     */
    void setLuminance(int value);
}
