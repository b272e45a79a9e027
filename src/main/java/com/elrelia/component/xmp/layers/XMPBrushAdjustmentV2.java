/*
 * Brush-based adjustment that uses the same crs:BrushBasedCorrections container as
 * XMPBrushAdjustment. It exposes only clone offsets, uses BrushPreviewV2 for its live preview, and
 * offers no points, size or smoothness.
 */
package com.elrelia.component.xmp.layers;

import android.graphics.Bitmap;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.BrushPreviewV2;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

/**
 * Class to handle XMP Local Adjustments
 */
public class XMPBrushAdjustmentV2 extends XMPLocalAdjustment implements XMPCloneSupport {

    public XMPBrushAdjustmentV2(XMPSimpleInterface xmp, Node node) {
        super(xmp, node);
    }

    @Override
    public int getGuiName() {
        return R.string.brushName;
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView view) {
        return new BrushPreviewV2(view, this);
    }

    public Bitmap getMask() {
        return null;
    }
   
    @Override
    public float getOffsetX() {
        return nodeValueFloat("crs:CloneOffsetX");
    }

    @Override
    public float getOffsetY() {
        return nodeValueFloat("crs:CloneOffsetY");        
    }

    @Override
    public String getTopNodeName() {        
        // Same container name as XMPBrushAdjustment, so both classes address the same kind of XMP
        // node.
        return "crs:BrushBasedCorrections";
    } 

    @Override
    public boolean hasClone() {
        // Missing offsets read as 0, so hasClone stays false until the summed absolute offsets
        // exceed 0.00001.
        return Math.abs(getOffsetX()) + Math.abs(getOffsetY()) > 0.00001f;
    }

    
    
    public void setMask(Bitmap bitmap) {        
        
    }

    @Override
    public void setOffsetX(float offset) {
        // Goes through setNodeValue, which writes a "+" prefix for positive values and reports the
        // change.
        setNodeValue("crs:CloneOffsetX", offset);        
    }

    @Override
    public void setOffsetY(float offset) {
        setNodeValue("crs:CloneOffsetY", offset);        
    }    
    
    
    
}
