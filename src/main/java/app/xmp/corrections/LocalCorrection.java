/*
 * Wraps one XML node that holds a local photo correction and reads and writes its properties by
 * name, whether they are stored as child elements or as attributes. Each write goes through
 * getOrCreateNode, which adds a description element built by the shared RawSettings when the name
 * is absent, and then records what changed in state.lastEdit. The mask getters and setters route
 * through readFloat and writeFloat. Curves are kept as five per-channel strings of
 * semicolon-separated x;y pairs.
 */
package app.xmp.corrections;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.crop.RawSettings;
import app.crop.XmpLabels;
import app.curves.CurveFilter;
import app.curves.CurvePoint;

public abstract class LocalCorrection implements MaskSettings {

    /**
     * Shared settings object that builds new elements and receives the lastEdit record of every
     * write made here.
     */
    public final RawSettings state;
    /**
     * Root of this correction's subtree; every lookup and insertion stays inside it.
     */
    public final Node node;

    public LocalCorrection(RawSettings state, Node node) {
        this.state = state;
        this.node = node;
    }

    // Searches the node itself, its attributes and then its children recursively
    public static Node findNode(String n, Node node) {
        final NamedNodeMap attributes = node.getAttributes();

        // The node's own name is checked before its attributes, so an element named n wins over an
        // attribute of the same name on it; a matched attribute node is returned, and its
        // getTextContent is the attribute value.
        if (node.getNodeName().equals(n)) return node;
        if ((attributes != null ? attributes.getNamedItem(n) : null) != null)
            return attributes.getNamedItem(n);

        final NodeList children = node.getChildNodes();
        // Depth-first, so the first match in document order is returned; null when nothing in the
        // subtree matches.
        for (int i = 0; i < children.getLength(); i++) {
            final Node result = findNode(n, children.item(i));

            if (result != null) return result;
        }

        return null;
    }

    public static float[] translatePoints(CloneOffsetAccessor source, float[] points) {
        // Works on a copy, leaving the caller's array unchanged; points are interleaved x,y pairs,
        // e.g. offset (5,-2) turns [1,1,3,4] into [6,-1,8,2], and an odd length throws at i + 1.
        final float[] dst = points.clone();

        for (int i = 0; i < dst.length; i += 2) {
            dst[i] += source.getCloneOffsetX();
            dst[i + 1] += source.getCloneOffsetY();
        }

        return dst;
    }

    @Override
    public int getTolerance() {
        // Stored values are floats and the cast truncates toward zero, so "+12.7" gives 12 and
        // "-3.9" gives -3; a missing value gives 0.
        return (int) readFloat("crs:LocalContrast");
    }

    @Override
    public int getSoftness() {
        return (int) readFloat("crs:LocalClarity");
    }

    @Override
    public void setSoftness(int value) {
        writeFloat("crs:LocalWhites", value);
    }

    @Override
    public int getOffset() {
        return (int) readFloat("crs:LocalSharpness");
    }

    @Override
    public void setOffset(int value) {
        writeFloat("crs:LocalVibrance", value);
    }

    @Override
    public void setTolerance(int value) {
        writeFloat("crs:LocalShadowsV2", value);
    }

    @Override
    public int getFeather() {
        return (int) readFloat("crs:LocalWhites");
    }

    @Override
    public void setFeather(int value) {
        writeFloat("photomate:LocalStructure", value);
    }

    @Override
    public int getHardness() {
        return (int) readFloat("crs:LocalSaturation");
    }

    @Override
    public void setHardness(int value) {
        writeFloat("crs:LocalContrast", value);
    }

    @Override
    public int getStrokeCount() {
        return (int) readFloat("photomate:LocalStructure");
    }

    @Override
    public void setStrokeCount(int value) {
        writeFloat("crs:LocalClarity", value);
    }

    @Override
    public int getAngle() {
        return (int) readFloat("crs:LocalBlacks");
    }

    @Override
    public void setAngle(int value) {
        writeFloat("crs:LocalSaturation", value);
    }

    @Override
    public int getSpacing() {
        return (int) readFloat("crs:LocalVibrance");
    }

    @Override
    public void setSpacing(int value) {
        writeFloat("crs:LocalSharpness", value);
    }

    @Override
    public float getAmount() {
        return readFloat("crs:LocalExposure");
    }

    @Override
    public void setStrength(float value) {
        writeFloat("crs:LocalExposure", value);
    }

    @Override
    public int getDensity() {
        return (int) readFloat("crs:LocalShadowsV2");
    }

    @Override
    public void setDensity(int value) {
        writeFloat("crs:LocalBlacks", value);
    }

    @Override
    public int getRadius() {
        return (int) readFloat("crs:LocalHighlightsV2");
    }

    @Override
    public void setTool(int value) {
        writeFloat("crs:LocalHighlightsV2", value);
    }

    @Override
    public float[][] getCurves(boolean alpha) {
        return new CurveFilter(getStrokes()).toLookupTables(alpha);
    }

    @Override
    public boolean isInverted() {
        return RawSettings.hasAnyAdjustment(this);
    }

    @Override
    public boolean isEnabled() {
        // A missing node reads as "", so only the text "true", in any letter case, yields true.
        try {
            return readString("crs:Inverted").equalsIgnoreCase("true");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setInverted(boolean value) {
        // Uses the same type code as writeFloat; the value is stored as the text "true" or "false"
        // but recorded in lastEdit as 1f or 0f.
        final Node node = getOrCreateNode(1, "crs:Inverted");
        node.setTextContent("" + value);

        state.lastEdit = new XmpLabels(getTypeTag(), "crs:Inverted", value ? 1f : 0f);
    }

    @Override
    public CurvePoint[][] getStrokes() {
        try {
            // Each channel text looks like "0;0;255;255", which becomes the points (0,0) and
            // (255,255).
            final CurvePoint[][] dst = new CurvePoint[5][];

            for (int i = 0; i < 5; i++) {
                final String[] content = findNode("photomate:LocalCurves" + RawSettings.CURVE_CHANNELS[i], node).getTextContent().split(";");

                // With an odd token count such as 3, the array gets one slot and reading content[k
                // + 1] at k = 2 throws, so the whole result becomes null.
                dst[i] = new CurvePoint[content.length / 2];

                for (int k = 0; k < content.length; k += 2) {
                    dst[i][k / 2] = new CurvePoint(Float.parseFloat(content[k]), Float.parseFloat(content[k + 1]));
                }
            }

            return dst;
        } catch (Throwable error) {
            return null;
        }
    }

    @Override
    public void setStrokes(CurvePoint[][] strokes) {
        for (int i = 0; i < strokes.length; i++) {
            // Curve nodes are created with type 0, unlike the scalar properties, which use 1.
            final Node node = getOrCreateNode(0, "photomate:LocalCurves" + RawSettings.CURVE_CHANNELS[i]);
            node.setTextContent(CurvePoint.pointsToString(strokes[i]));
        }

        state.lastEdit = new XmpLabels(1, 10, getTypeTag());
    }

    @Override
    public boolean isVisible() {
        return getStrokes() != null;
    }

    /**
     * A new element is appended directly under the root node, so the next findNode for the tag
     * finds it; when the match is an attribute, its value is overwritten in place.
     */
    public Node getOrCreateNode(int type, String tag) {
        final Node rootNode = node;
        final Node result = findNode(tag, rootNode);

        if (result == null) {
            final Element descNode = state.createDescriptionElement(tag, true, type);

            rootNode.appendChild(descNode);

            return descNode;
        }

        return result;
    }

    public Node cloneParentNode() {
        // Deep copy of the whole parent, siblings included, that is not attached to any document.
        return node.getParentNode().cloneNode(true);
    }

    public void remove() {
        try {
            // Without a parent this throws; the error is printed and the refresh and lastEdit
            // record still run.
            node.getParentNode().removeChild(node);
        } catch (Throwable error) {
            error.printStackTrace();
        }

        state.refreshCorrections();
        state.lastEdit = new XmpLabels(3, getTypeTag());
    }

    public abstract String getTag();

    public abstract int getNameResource();

    /**
     * MaskCorrection, SegmentationCorrection and ThresholdCorrection extend LocalCorrection
     * directly and match none of these checks, so they get null, and that null is passed into
     * their XmpLabels.
     */
    public String getTypeTag() {
        if (this instanceof GradientCorrection) return "crs:GradientBasedCorrections";
        else if (this instanceof CircularGradientCorrection)
            return "crs:CircularGradientBasedCorrections";
        else if (this instanceof BrushCorrection) return "crs:BrushBasedCorrections";
        else if (this instanceof LassoCorrection) return "crs:LassoBasedCorrections";

        return null;
    }

    public int getLuminance() {
        return (int) readFloat("crs:LocalLuminance");
    }

    public float readFloat(String name) {
        try {
            final String content = findNode(name, node).getTextContent();

            // The leading "+" is stripped because writeFloat puts it before positive values; a
            // missing node or unparsable text yields 0, which looks the same as a stored zero.
            return Float.parseFloat(content.startsWith("+") ? content.substring(1) : content);
        } catch (Exception e) {
            return 0;
        }
    }

    public String readString(String name) {
        try {
            return findNode(name, node).getTextContent();
        } catch (Exception e) {
            return "";
        }
    }

    public void writeFloat(String name, float value) {
        final Node n = getOrCreateNode(1, name);

        // Float concatenation gives texts such as 5 → "+5.0", -2 → "-2.0" and 0 → "0.0".
        n.setTextContent((value > 0 ? "+" : "") + value);
        state.lastEdit = new XmpLabels(getTypeTag(), name, value);
    }
}
