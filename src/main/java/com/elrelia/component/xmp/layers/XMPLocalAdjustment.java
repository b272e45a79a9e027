/*
 * Base for local layers that maps each tone, color and detail setting to a named value in the
 * layer's XMP node, read and written through the inherited node helpers. Curve points are stored
 * per channel as semicolon text under a photomate node and turned into RGB curves on demand.
 * hasCurves and getRGBCurves both parse that text again on each call. getClonedPoints lets
 * clone-capable layers shift their points by the clone offset.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.xmp.XMPSimpleInterface;
import com.elrelia.component.xmp.curves.ControlPoint;
import com.elrelia.component.xmp.curves.ImageFilterCurves;

import org.w3c.dom.Node;

public abstract class XMPLocalAdjustment extends XMPAdjustment {

    public XMPLocalAdjustment(XMPSimpleInterface xmp,Node node){
        super(xmp,node);
    }

    public abstract int getGuiName();
    public float getCorrectionAmount(){
        return nodeValueFloat("crs:CorrectionAmount");
    }

    public int getClarity(){
        return nodeValueInt("crs:LocalClarity");
    }

    public void setClarity(int value){
        setNodeValue("crs:LocalClarity",value);
    }

    public float getExposure(){
        return nodeValueFloat("crs:LocalExposure");
    }

    public void setExposure(float value) {
        setNodeValue("crs:LocalExposure", value);
    }

    public int getShadows(){
        return nodeValueInt("crs:LocalShadowsV2");
    }

    public void setShadows(int value){
        setNodeValue("crs:LocalShadowsV2",value);
    }

    public int getLights(){
        return nodeValueInt("crs:LocalHighlightsV2");
    }

    public void setLights(int value){
        setNodeValue("crs:LocalHighlightsV2",value);
    }

    public int getBlacks(){
        return nodeValueInt("crs:LocalBlacks");
    }

    public void setBlacks(int value){
        setNodeValue("crs:LocalBlacks",value);
    }

    public int getWhites(){
        return nodeValueInt("crs:LocalWhites");
    }

    public void setWhites(int value){
        setNodeValue("crs:LocalWhites",value);
    }

    public int getVibrance(){
        return nodeValueInt("crs:LocalVibrance");
    }

    public void setVibrance(int value){
        setNodeValue("crs:LocalVibrance",value);
    }

    /**
     * Unlike the other settings, structure is stored under the photomate prefix, not crs.
     */
    public int getStructure(){
        return nodeValueInt("photomate:LocalStructure");
    }

    public void setStructure(int value){
        setNodeValue("photomate:LocalStructure",value);
    }

    public int getSaturation(){
        return nodeValueInt("crs:LocalSaturation");
    }

    public void setSaturation(int value){
        setNodeValue("crs:LocalSaturation",value);
    }

    public int getSharpness() {
        return nodeValueInt("crs:LocalSharpness");
    }

    public int getContrast(){
        return nodeValueInt("crs:LocalContrast");
    }

    public int getBlur(){
        return nodeValueInt("crs:LocalBlur");
    }

    public int getLuminance(){
        return nodeValueInt("crs:LocalLuminance");
    }

    public int getShiftHue(){
        return nodeValueInt("crs:LocalShiftHue");
    }

    public int getColorize(){
        return nodeValueInt("crs:LocalColorize");
    }

    public int getColorizeHue(){
        return nodeValueInt("crs:LocalColorizeHue");
    }
    public void setSharpness(int value) {
        setNodeValue("crs:LocalSharpness", value);
    }

    public void setContrast(int value){
        setNodeValue("crs:LocalContrast",value);
    }

    public void setBlur(int value){
        setNodeValue("crs:LocalBlur",value);
    }

    public void setLuminance(int value){
        setNodeValue("crs:LocalLuminance",value);
    }

    public void setColorize(int value){
        setNodeValue("crs:LocalColorize",value);
    }

    public void setColorizeHue(int value){
        setNodeValue("crs:LocalColorizeHue",value);
    }

    public void setShiftHue(int value){
        setNodeValue("crs:LocalShiftHue",value);
    }

    public void setCorrectionAmount(float amount){
        setNodeValue("crs:CorrectionAmount",amount);
    }
    /**
     * Builds one row per entry of CURVE_CAPTIONS. Each row's text holds x;y pairs, so
     * "0;0;255;255" gives the points (0,0) and (255,255). A failure in any channel makes the whole
     * result null, whether from a missing node, a token that is not a number, or an odd count that
     * reads past the end.
     */
    public ControlPoint [][] getCurvePoints(){
        try {
            final ControlPoint[][] ret = new ControlPoint[XMPSimpleInterface.CURVE_CAPTIONS.length][];
            for (int a = 0; a < XMPSimpleInterface.CURVE_CAPTIONS.length; a++) {
                String[] split = findNode("photomate:LocalCurves" + XMPSimpleInterface.CURVE_CAPTIONS[a]).getTextContent().split(";");
                ret[a] = new ControlPoint[split.length / 2];
                for (int b = 0; b < split.length; b += 2) {
                    ret[a][b / 2] = new ControlPoint(Float.parseFloat(split[b]), Float.parseFloat(split[b + 1]));
                }
            }
            return ret;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Writes one node per row, creating it when absent. Rows index CURVE_CAPTIONS, so passing more
     * rows than there are captions throws. The change is then reported to xmp for this layer type.
     */
    public void setCurvePoints(ControlPoint [][]points){
        for(int a = 0; a < points.length; a++){
            findOrCreateNode("photomate:LocalCurves"+XMPSimpleInterface.CURVE_CAPTIONS[a], 0).setTextContent(ControlPoint.controlPointToString(points[a]));
        }
        xmp.setlastChange(getLayerType(), 10);
    }
    /**
     * Passes whatever getCurvePoints returns, null included, on to ImageFilterCurves.
     */
    public float [][] getRGBCurves(boolean inverted){
        return ImageFilterCurves.getRGBFromPoints(getCurvePoints(),inverted);
    }

    /**
     * True only when every channel parsed, because getCurvePoints returns null on any failure.
     */
    public boolean hasCurves(){
        return getCurvePoints()!=null;
    }

    public boolean isInverted(){
        return nodeValueBoolean("crs:Inverted");
    }

    public void setInverted(boolean inverted){
        setNodeValue("crs:Inverted",inverted);
    }


    /**
     * Returns a shifted copy and leaves the input untouched. Each x gets the x offset and each y
     * gets the y offset, so (1,2) with an offset of (0.5,-1) becomes (1.5,1). The array must hold
     * whole x,y pairs, or reading the last y runs past the end.
     */
    public static float [] getClonedPoints(XMPCloneSupport clone,float[] points){
        float[] copy = points.clone();
        for(int a = 0; a < copy.length; a+=2) {
            copy[a] += clone.getOffsetX();
            copy[a + 1] += clone.getOffsetY();
        }
        return copy;
    }


}
