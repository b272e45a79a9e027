/*
 * Lets a layer expose an integer match mode for reading and writing.
 */
package com.elrelia.component.xmp.layers;

public interface XMPMatchModeSupport {
    int getMatchMode();
    void setMatchMode(int matchMode);
}
