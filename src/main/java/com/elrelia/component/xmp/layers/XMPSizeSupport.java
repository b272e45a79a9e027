package com.elrelia.component.xmp.layers;

/*
Interface used to get and set size information on a layer.
 */
public interface XMPSizeSupport {
    /*
    Get the size.
     */
    int getSize();

    /*
    Get the size in the current preview.
     */
    float getPreviewSize();

    /*
    Get the size used for the script.
     */
    float getScriptSize();

    /**
     * Stores the integer size. The preview and script sizes are float values derived separately.
     */
    void setSize(int size);
}
