/*
 * Stores a gradient layer as four numbers in its XMP node: a zero point and a full point, each
 * with an x and a y. The editing view reads and writes them as one flat array through the
 * editable-points methods, and the gradient preview draws from this object.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.GradientPreview;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

public class XMPGradientAdjustment extends XMPLocalAdjustment implements XMPEditableSupport {

    public XMPGradientAdjustment(XMPSimpleInterface xmp,Node node){
        super(xmp,node);
    }


    @Override
    public int getGuiName(){
        return R.string.gradientName;
    }

    /**
     * The gradient has exactly two handles, so the view must not add more.
     */
    @Override
    public boolean supportsAddPoint() {
        return false;
    }

    public float getFullX(){
        return nodeValueFloat("crs:FullX");
    }
    public float getFullY(){
        return nodeValueFloat("crs:FullY");
    }

    public float getZeroX(){
        return nodeValueFloat("crs:ZeroX");
    }

    public float getZeroY(){
        return nodeValueFloat("crs:ZeroY");
    }

    /**
     * The order is zero x, zero y, full x, full y, and setEditablePoints reads the same indexes
     * back, so the two methods must stay in step. A fresh array is built on each call.
     */
    @Override
    public float[] getEditablePoints(){
        return new float[]{getZeroX(),getZeroY(),getFullX(),getFullY()};
    }

    public void setEditablePoints(float [] array){
        setPosition(array[0],array[1],array[2],array[3]);
    }

    public void setPosition(float zeroX,float zeroY,float fullX,float fullY){
        setNodeValue("crs:ZeroX",zeroX);
        setNodeValue("crs:ZeroY",zeroY);
        setNodeValue("crs:FullX",fullX);
        setNodeValue("crs:FullY",fullY);
    }

    @Override
    public String getTopNodeName(){
        return "crs:GradientBasedCorrections";
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView evi) {
        return new GradientPreview(evi,this);
    }
}
