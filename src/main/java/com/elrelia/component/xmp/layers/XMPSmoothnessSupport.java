package com.elrelia.component.xmp.layers;

/*
Interface used to check and change the smoothness setting on a layer.
 */
public interface XMPSmoothnessSupport {
    /**
     * Get the layer smoothness

     * @return the smoothness
     */
    float getSmoothness();
    /**
     * Takes the float smoothness written to the layer's XMP node.
     */
    void setSmoothness(float smoothness);
}
