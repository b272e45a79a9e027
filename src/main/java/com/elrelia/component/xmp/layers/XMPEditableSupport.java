package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LivePreview;

/*
This interface allows the adjustment to specify a set of points which can be dragged on the image view.
 */
public interface XMPEditableSupport {
    /*
    Get an array of the positions of the points available to be positioned using the touch screen.
    The order is 1 point x,1 point y,2nd point x,2nd point y etc.
     */
    float [] getEditablePoints();

    /*
    Set the array of the positions of the points available to be positioned using the touch screen.
    The order is 1 point x,1 point y,2nd point x,2nd point y etc.
     */
    void setEditablePoints(float[] array);

    /*
    Can additional points be added to the editable points?
     */
    boolean supportsAddPoint();

    /**
     * Returns the overlay that draws and drags these points; an implementation may return null
     * when it has no live preview.
     */
    LivePreview getLivePreview(ExtendedImageView evi);
}
