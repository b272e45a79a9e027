package com.elrelia.component.xmp.layers;

/*
Interface used to get and set threshold adjustment information.
 */
public interface XMPThresholdSupport {
    /**
     * Returns the reference colour as a packed int.
     */
    int getRGB();

    void setRGB(int rgb);
    float getThreshold();
    void setThreshold(float threshold);
}
