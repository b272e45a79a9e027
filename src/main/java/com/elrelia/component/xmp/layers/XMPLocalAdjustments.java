package com.elrelia.component.xmp.layers;

public interface XMPLocalAdjustments {
    /**
     * Get the amount the local adjustment should be applied.
     */
    float getCorrectionAmount();

    /**
     * Set the amount of the local adjustment to be applied.
     */
    void setCorrectionAmount(float amount);

    /**
     * Names the XMP container element that holds layers of this type.
     */
    String getTopNodeName();
}
