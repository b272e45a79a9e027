/*
 * Stores a threshold layer's smoothness, color, threshold level and match mode in its XMP node,
 * with each getter and setter reading or writing one crs-named value. It has no draggable points,
 * so it does not implement the editable-points interface.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.modules.LivePreview;
import com.elrelia.component.xmp.XMPSimpleInterface;
import com.tssystems.photomate3.R;

import org.w3c.dom.Node;

public class XMPThresholdAdjustment extends XMPLocalAdjustment implements XMPSmoothnessSupport, XMPThresholdSupport, XMPMatchModeSupport {
    public XMPThresholdAdjustment(XMPSimpleInterface xmp, Node node) {
        super(xmp, node);
    }

    @Override
    public int getGuiName() {
        return R.string.thresholdName;
    }

    @Override
    public float getSmoothness() {
        return nodeValueFloat("crs:Smoothness");
    }

    @Override
    public void setSmoothness(float smoothness) {
        setNodeValue("crs:Smoothness", smoothness);
    }

    /**
     * The color is kept as a single int node value and is read and written whole.
     */
    @Override
    public int getRGB() {
        return nodeValueInt("crs:ThresholdColor");
    }

    @Override
    public void setRGB(int rgb) {
        setNodeValue("crs:ThresholdColor", rgb);
    }

    @Override
    public float getThreshold() {
        return nodeValueFloat("crs:Threshold");
    }

    @Override
    public void setThreshold(float threshold) {
        setNodeValue("crs:Threshold", threshold);
    }

    /**
     * The match mode is kept as a plain int, and its meaning is left to callers.
     */
    @Override
    public int getMatchMode() {
        return nodeValueInt("crs:MatchMode");
    }

    @Override
    public void setMatchMode(int matchMode) {
        setNodeValue("crs:MatchMode", matchMode);
    }

    @Override
    public String getTopNodeName() {
        return "crs:ThresoldBasedCorrections";
    }

    @Override
    public LivePreview getLivePreview(ExtendedImageView extendedImageView) {
        return null;
    }
}
