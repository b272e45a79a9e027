/*
 * Declares getting, setting and testing a layer's horizontal and vertical clone offsets.
 */
package com.elrelia.component.xmp.layers;

public interface XMPCloneSupport {
    float getOffsetX();

	float getOffsetY();	
    boolean hasClone();	
    void setOffsetX(float offset);	
    void setOffsetY(float offset);
}
