/*
 * Exposes a brush-painted adjustment: its stroke points, brush size, smoothness and clone offsets,
 * each kept as a crs value in the layer's subtree. The points serve as the editable handles. The
 * integer size is turned into a script size and a preview size through fixed formulas.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.BrushPreview;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

/**
 * Class to handle XMP Local Adjustments
 */
public class XMPBrushAdjustment extends XMPLocalAdjustment implements XMPCloneSupport,XMPSmoothnessSupport, XMPSizeSupport,XMPEditableSupport {

    public XMPBrushAdjustment(XMPSimpleInterface xmp,Node node) {
        super(xmp, node);
        
    }

   
    /**
     * Points are stored as one ";"-separated list of floats; a missing or empty string gives
     * no points.
     */
    static float[] pointsFromText(String text) {
        if (text == null || text.isEmpty()) {
            return new float[0];
        }
        String[] p = text.split(";");
        float[] points = new float[p.length];
        for (int i = 0; i < p.length; i++) {
            // A non-numeric entry throws NumberFormatException out to the caller, including
            // getPoints.
            points[i]=Float.parseFloat(p[i]);
        }
        return points;
    }

    
    /**
     * Inverse of pointsFromText: joins the values with ";" using Java's float text, so [0.1, 0.5]
     * becomes "0.1;0.5" and an empty array gives "".
     */
    static String textFromPoints(float[] points) {        
        String text ="";
        for (float point : points) {
            if(!text.equals("")) {
                text+=";";
            }
            text+=point;
        }        
        return text;
    }

    @Override
    public float[] getEditablePoints() {
        
        return getPoints();
    }

    @Override
    public int getGuiName() {
        return R.string.brushName;
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView view) {
        
        return new BrushPreview(view, this);
    }

    @Override
    public float getOffsetX() {
       return nodeValueFloat("crs:CloneOffsetX");
    }

    @Override
    public float getOffsetY() {
        return nodeValueFloat("crs:CloneOffsetY");
        
    }

    public float[] getPoints() {
        return pointsFromText(nodeValueString("crs:Points"));
    }

    
    @Override
    public float getPreviewSize() {
        // Square root of the script size, which equals (size/200)^2 + 0.001; size 100 gives 0.251.
        return (float) Math.pow(getScriptSize(),0.5);        
    }

    @Override
    public float getScriptSize() {
        // Computes ((size/200)^2 + 0.001)^2. Size 100 gives (0.25 + 0.001)^2 ≈ 0.063, and size 0
        // gives 0.000001, so the result is never zero.
        return (float) Math.pow((float) Math.pow((float) getSize()/200f, 2)+0.001f ,2);
        
    }
    
    @Override
    public int getSize() {
       // Stored text such as "+50.0" is read as a float and truncated to an int.
       return nodeValueInt("crs:Size");
    }

    @Override
    public float getSmoothness() {
        return nodeValueFloat("crs:Smoothness");
    }
    
    @Override
    public String getTopNodeName() {
        
        return "crs:BrushBasedCorrections";
    }

    @Override
    public boolean hasClone() {
       // Missing offsets read as 0, so the layer counts as a clone only when the summed absolute
       // offsets exceed 0.00001.
       return Math.abs(getOffsetX())+Math.abs(getOffsetY())>0.00001f;
    }

    @Override
    public void setEditablePoints(float[] points) {
        setPoints(points);
        
    }

    @Override
    public void setOffsetX(float offset) {
        setNodeValue("crs:CloneOffsetX", offset);
        
    }

    @Override
    public void setOffsetY(float offset) {
        setNodeValue("crs:CloneOffsetY",offset);                
    }
    
    public void setPoints(float[] points) {
        setNodeValue("crs:Points",textFromPoints(points));        
    }

    
    @Override
    public void setSize(int size) {
        // The int widens to float, so 50 is stored as "+50.0".
        setNodeValue("crs:Size",size);        
    }
    
    @Override
    public void setSmoothness(float smoothness) {
        setNodeValue("crs:Smoothness",smoothness);        
    }

    
    @Override
    public boolean supportsAddPoint() {
        // Reports true, unlike XMPCircularAdjustment, whose four handles are fixed.
        return true;
    }
    

}
