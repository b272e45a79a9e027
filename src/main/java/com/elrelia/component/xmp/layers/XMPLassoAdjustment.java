/*
 * Keeps a lasso layer's outline as a flat list of x,y numbers, stored as semicolon-separated text
 * in one node, along with a smoothness value and a clone offset. The editing view gets and sets
 * the outline through the editable-points methods, which convert between the text and a float
 * array on every call.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LassoPreview;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

/*
 Represents a lasso adjustment.
 */
public class XMPLassoAdjustment extends XMPLocalAdjustment implements XMPCloneSupport, XMPSmoothnessSupport, XMPEditableSupport {

    public XMPLassoAdjustment(XMPSimpleInterface xmp, Node node) {
        super(xmp, node);
    }

    /**
     * Splits the text on semicolons and parses each token, so "0.1;0.5" gives {0.1, 0.5}. Any
     * token that is not a number throws NumberFormatException.
     */
    static float[] pointsFromText(String textForPoints){
        String[] split = textForPoints.split(";");
        float[] points = new float[split.length];
        for(int a = 0; a < split.length; a++){
            points[a] = Float.parseFloat(split[a]);
        }
        return points;
    }

    /**
     * Joins the values with semicolons and adds a separator only once some text already exists, so
     * {0.1, 0.5} becomes "0.1;0.5", which pointsFromText reads back.
     */
    static String textFromPoints(float [] array){
        String ret = "";
        for(float a : array){
            if(!ret.equals("")){
                ret += ";";
            }
            ret += a;
        }
        return ret;
    }

    public float [] getPoints(){
        return pointsFromText(nodeValueString("crs:Points"));
    }

    public void setPoints(float[] points){
        setNodeValue("crs:Points",textFromPoints(points));
    }

    @Override
    public int getGuiName() {
        return R.string.lassoName;
    }

    /**
     * A lasso outline can take extra points.
     */
    @Override
    public boolean supportsAddPoint() {
        return true;
    }

    @Override
    public float getSmoothness(){
        return nodeValueFloat("crs:Smoothness");
    }

    @Override
    public void setSmoothness(float smoothness){
        setNodeValue("crs:Smoothness",smoothness);
    }

    @Override
    public float getOffsetX() {
        return nodeValueFloat("crs:CloneOffsetX");
    }

    @Override
    public void setOffsetX(float x) {
        setNodeValue("crs:CloneOffsetX",x);
    }

    @Override
    public float getOffsetY() {
        return nodeValueFloat("crs:CloneOffsetY");
    }

    @Override
    public void setOffsetY(float y) {
        setNodeValue("crs:CloneOffsetY",y);
    }

    /**
     * True only when the two offsets together move the area by more than 0.00001, so offsets of 0
     * and 0 mean there is no clone.
     */
    public boolean hasClone(){
        return Math.abs(getOffsetX())+Math.abs(getOffsetY())>0.00001f;
    }

    @Override
    public float[] getEditablePoints() {
        return getPoints();
    }

    @Override
    public void setEditablePoints(float[] array) {
        setPoints(array);
    }

    @Override
    public String getTopNodeName(){
        return "crs:LassoBasedCorrections";
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView evi) {
        return new LassoPreview(evi,this);
    }
}
