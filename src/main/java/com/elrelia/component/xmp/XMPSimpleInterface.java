/*
 * Holds an image's edit settings in an XMP DOM and exposes them as typed getters and setters.
 * Reads find a prefixed element or attribute with findNode and fall back to a default when it is
 * missing or cannot be parsed. Writes go through setValue, which builds the document lazily
 * through create(), adds missing elements under the rdf:Description that declares the matching
 * namespace, and records the edit in lastChange. Local adjustment layers live as rdf:li entries
 * inside rdf:Seq containers, and five wrapper lists are rebuilt from the DOM after each change.
 * Subclasses supply parsing, template assets, EXIF keywords, lens and raw details, and crop
 * output, which getXMPAsString writes before serializing.
 */
package com.elrelia.component.xmp;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elrelia.component.xmp.curves.ControlPoint;
import com.elrelia.component.xmp.curves.ImageFilterCurves;
import com.elrelia.component.xmp.layers.XMPAdjustment;
import com.elrelia.component.xmp.layers.XMPBrushAdjustment;
import com.elrelia.component.xmp.layers.XMPCircularAdjustment;
import com.elrelia.component.xmp.layers.XMPCloneSupport;
import com.elrelia.component.xmp.layers.XMPEditableSupport;
import com.elrelia.component.xmp.layers.XMPGenericAdjustments;
import com.elrelia.component.xmp.layers.XMPGradientAdjustment;
import com.elrelia.component.xmp.layers.XMPLassoAdjustment;
import com.elrelia.component.xmp.layers.XMPLensAdjustments;
import com.elrelia.component.xmp.layers.XMPLocalAdjustment;
import com.elrelia.component.xmp.layers.XMPThresholdAdjustment;
import com.elrelia.component.xmp.layers.XmpRedEyeAdjustments;
import com.elrelia.lensfun.LensInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only setters call create(); getters read doc as it is. With no document, the getNodeValue
 * overloads still return their defaults, because the null access is caught inside them.
 */
public abstract class XMPSimpleInterface implements XMPGenericAdjustments, XMPLensAdjustments {
    /**
     * Names of the five layer containers. parseLayers compares against these exact strings to pick
     * the wrapper class, so a new layer kind needs a constant, a list field and a branch there.
     */
    public static final String GRADIENT_LAYERS = "crs:GradientBasedCorrections";
    public static final String CIRCULAR_LAYERS = "crs:CircularGradientBasedCorrections";
    public static final String BRUSH_LAYERS = "crs:BrushBasedCorrections";
    public static final String LASSO_LAYERS = "crs:LassoBasedCorrections";
    public static final String THRESHOLD_LAYERS = "crs:ThresoldBasedCorrections";

    /**
     * Channel indexes into COLOR_NAMES for getColorMapping and setColorMapping. The identity
     * mapping stores each index as its own value, for example Green maps to 1.
     */
    public static final int COLOR_RED = 0;
    public static final int COLOR_GREEN = 1;
    public static final int COLOR_BLUE = 2;

    /**
     * Values stored in photomate:ProcessVersion; getProcessVersion returns PROCESS_VERSION_R3_V3
     * when that node is missing or unparsable.
     */
    public static final int PROCESS_VERSION_R3_V1 = 0;
    public static final int PROCESS_VERSION_R3_V2 = 1;
    public static final int PROCESS_VERSION_R3_V3 = 2;
    /**
     * Separator for the flat number lists kept in the curve and red-eye nodes. For example, one
     * red-eye rectangle is stored as its four edges joined by this character.
     */
    static final String STRING_DELIMITER = ";";
    /**
     * Namespace selectors for getNewNode, which maps each one to the xmlns attribute of the
     * rdf:Description that a new element goes under. Any value without a case, TAG_PHOTOMATE
     * included, keeps the photomate declaration.
     */
    public static final int TAG_PHOTOMATE = 0;
    public static final int TAG_ACR_PHOTOMATE = 1;
    public static final int TAG_KEYWORDS = 2;
    public static final int TAG_LABELS = 3;
    public static final int TAG_TIFF = 4;
    public static final int TAG_ACR_RATING = 5;

    public static final int TAG_EXIF = 7;

    /**
     * Modes passed to the subclass's getWhitebalanceMultiplier.
     */
    public static final int WB_MODE_PREVIEW_RAW = 2;
    public static final int WB_MODE_PREVIEW_NO_RAW = 1;
    public static final int WB_MODE_RAW = 3;

    /**
     * Defaults that getters return when their node is missing. The raw color-noise and raw
     * sharpness values also count as unchanged in hasOverallAdjustments and hasSharpness.
     */
    public static final int DEFAULT_RAW_COLOR_NOISE = 50;
    public static final int DEFAULT_PERSPECTIVE_SCALE = 100;
    public static final int DEFAULT_VIGNETTE_MIDPOINT = 50;
    public static final int DEFAULT_GRAIN_SIZE = 25;
    public static final float DEFAULT_SHARPEN_RADIUS = 1;

    public static final int DEFAULT_SHARPEN_DETAIL = 25;
    public static final int DEFAULT_RAW_SHARPNESS = 25;

    /**
     * Suffixes of the five photomate:Curves nodes, in the row order that getCurvePoints returns
     * and setCurvePoints expects; row 0 is the combined RGB curve.
     */
    public static final String[] CURVE_CAPTIONS = new String[]{"RGB", "Red", "Green", "Blue", "Saturation"};

    private static final int DEFAULT_LUMINANCE_MODE = 0;
    private static final int DEFAULT_AUTOMATIC_CA = 0;
    /**
     * Suffixes of the photomate:ColorMapping nodes, indexed by COLOR_RED, COLOR_GREEN and
     * COLOR_BLUE.
     */
    private static final String[] COLOR_NAMES = new String[]{"Red", "Green", "Blue"};

    /**
     * Suffixes of the eight per-color hue, saturation and luminance nodes. The arrays from
     * getColorHue and its siblings use this index order, and the per-color setters take an index
     * into it, from 0 to 7.
     */
    public static String[] COLORS = new String[]{"Red", "Orange", "Yellow", "Green", "Aqua", "Blue", "Purple", "Magenta"};

    //sections
    public static String OPTION_CROP = "Crop";
    /**
     * Each name becomes photomate:<name>Enabled in getOptionEnabled and setOptionEnabled.
     */
    public static String OPTION_WHITEBALANCE = "Whitebalance";
    public static String OPTION_COMMON = "Common";
    public static String OPTION_DETAILS = "Details";
    public static String OPTION_LENS = "Lens";
    public static String OPTION_COLOR_ADJUSTMENT = "ColorAdjustment";
    public static String OPTION_EFFECTS = "Effects";
    public static String OPTION_SPLIT_TONING = "SplitToning";
    public static String OPTION_LAYERS = "Layers";
    public static String OPTION_RED_EYES = "RedEyes";
    public static String OPTION_CURVES = "Curves";

    /**
     * the last metadata info
     */
    protected XMPHistoryInfo lastChange = null;

    /**
     * getDc returns only the alternative with this language tag, and setDc writes every value with
     * it.
     */
    private static final String TITLE_DEFAULT_LANGUAGE = "x-default";
    /**
     * The XMP document that every accessor reads and changes; it is replaced only through
     * setDocument, and create() calls parse while it is still null.
     */
    private Document doc;

    public boolean isDecodedRaw;
    /**
     * Set by setTitle, setDescription and setKeywords and reported by hasIPTCData; nothing in this
     * class resets it to false.
     */
    private boolean updateIPTC = false;
    /**
     * Becomes true once setKeywords deletes the existing keywords. From then on getKeywords stops
     * merging EXIF keywords, so the removed ones do not come back from the image's EXIF.
     */
    private boolean ignoreExifKeywords = false;

    /**
     * In-memory wrappers over the layer entries, one list per container. The DOM is authoritative:
     * parseLayers clears and refills a list, so wrapper objects held from before a parse are no
     * longer in it.
     */
    private final ArrayList<XMPLocalAdjustment> gradientLayers = new ArrayList<XMPLocalAdjustment>();
    private final ArrayList<XMPLocalAdjustment> circularLayers = new ArrayList<XMPLocalAdjustment>();
    private final ArrayList<XMPLocalAdjustment> brushLayers = new ArrayList<XMPLocalAdjustment>();
    private final ArrayList<XMPLocalAdjustment> lassoLayers = new ArrayList<XMPLocalAdjustment>();
    private final ArrayList<XMPLocalAdjustment> thresholdLayers = new ArrayList<XMPLocalAdjustment>();

    private int getAutoVignetteAmount() {
        return 0;
    }

    /**
     * Walks the grandchildren of dc:<name> for an rdf:li whose xml:lang is x-default and returns
     * its text. Any exception, such as a missing dc node or an rdf:li without xml:lang, ends the
     * search with an empty string, even if a later entry would have matched.
     */
    private String getDc(String name) {
        try {
            Node nameNode = findNode("dc:" + name);
            for (int i = 0; i < nameNode.getChildNodes().getLength(); i++) {
                NodeList list = nameNode.getChildNodes().item(i).getChildNodes();
                int length = list.getLength();

                for (int j = 0; j < length; j++) {
                    if (list.item(j).getNodeName().trim().equals("rdf:li") && list.item(j).getAttributes().getNamedItem("xml:lang").getTextContent().equals(TITLE_DEFAULT_LANGUAGE)) {
                        return list.item(j).getTextContent();
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Returns the first rdf:li of the named container, or null when the container is missing or
     * has no entries. addLayer appends new entries to that entry's parent.
     */
    private Node getLayerNode(String layerName) {
        ArrayList<Node> nodes = getLayerNodes(layerName);
        if (nodes == null)
            return null;

        return nodes.get(0);
    }

    /**
     * Collects the rdf:li entries of a layer container. Entries are read from the container's
     * rdf:Seq child when one exists, and from the container's own children otherwise. An empty
     * result, a missing container or a null doc all give null, never an empty list.
     */
    private ArrayList<Node> getLayerNodes(String layerName) {
        if (doc == null)
            return null;

        ArrayList<Node> layerArrayList = new ArrayList<>();

        try {
            Node layerListNode = findNode(layerName);
            NodeList nList = layerListNode.getChildNodes();
            for (int i = 0; i < nList.getLength(); i++) {
                // Swaps nList for the sequence's children, so the loop below scans inside rdf:Seq
                // instead of the container.
                if (nList.item(i).getNodeName().equals("rdf:Seq")) {
                    nList = nList.item(i).getChildNodes();
                    break;
                }
            }

            for (int i = 0; i < nList.getLength(); i++) {
                if (nList.item(i).getNodeName().equals("rdf:li")) {
                    layerArrayList.add(nList.item(i));
                }
            }

            if (layerArrayList.size() > 0)
                return layerArrayList;
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Copies the list into an array in the same order, or returns null for an empty list, so
     * callers must treat null as no layers.
     */
    private XMPLocalAdjustment[] getLayers(ArrayList<XMPLocalAdjustment> list) {
        if (list.size() <= 0) {
            return null;
        }

        XMPLocalAdjustment[] arr = new XMPLocalAdjustment[list.size()];
        int i = 0;
        for (XMPLocalAdjustment ld : list) {
            arr[i++] = ld;
        }

        return arr;
    }

    /**
     * Serializes a DOM node to a string with the default Transformer and indentation turned off.
     * Exceptions reach the caller.
     */
    public static String getStringFromNode(Node node) throws Exception {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        StringWriter writer = new StringWriter();
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(new DOMSource(node), new StreamResult(writer));

        // Strips every line break, including breaks inside text values, so the whole XMP comes out
        // on one line.
        String output = writer.getBuffer().toString().replaceAll("\n|\r", "");

        return output;
    }

    /**
     * Decides whether an adjustment set changes the image. A local layer with correction amount 0
     * or below never counts. Otherwise any nonzero blur, hue shift, colorize, luminance or
     * colorize hue, or an existing clone, counts. After that come the shared tone sliders and
     * curves. A layer with nonzero sharpness skips that test and returns true.
     */
    public static boolean hasChanges(XMPGenericAdjustments adjust) {
        if (adjust instanceof XMPLocalAdjustment) {
            XMPLocalAdjustment la = (XMPLocalAdjustment) adjust;
            if (la.getCorrectionAmount() <= 0)
                return false;
            if (la.getBlur() != 0)
                return true;
            if (la.getShiftHue() != 0)
                return true;
            if (la.getColorize() != 0)
                return true;
            if (la.getLuminance() != 0)
                return true;
            if (la.getColorizeHue() != 0)
                return true;
        }


        if (adjust instanceof XMPCloneSupport) {
            XMPCloneSupport cloner = (XMPCloneSupport) adjust;
            if (cloner.hasClone())
                return true;
        }

        // sharpness of the main adjustments is checked separately by hasSharpness()
        if (adjust instanceof XMPSimpleInterface || adjust.getSharpness() == 0) {
            // A single nonzero slider is enough. For example, exposure 0.3 with every other slider
            // at 0 and no curves still returns true.
            return adjust.hasCurves() || adjust.getContrast() != 0 || adjust.getShadows() != 0 || adjust.getBlacks() != 0 ||
                    adjust.getWhites() != 0 || adjust.getExposure() != 0 || adjust.getSaturation() != 0 || adjust.getClarity() != 0
                    || adjust.getStructure() != 0 || adjust.getLights() != 0 || adjust.getVibrance() != 0;
        }

        return true;
    }

    /**
     * Each channel's default mapping is its own index, so anything other than 0,1,2 counts as a
     * change. For example, Red mapped to 2 returns true.
     */
    private boolean hasColorMapping() {
        return getColorMapping(0) != 0 || getColorMapping(1) != 1
                || getColorMapping(2) != 2;
    }

    /**
     * Color noise 0 and color noise 50 both count as untouched, whether or not the image is raw. A
     * value of 30 returns true. Any red-eye position list also counts.
     */
    private boolean hasOverallAdjustments() {
        if (getColorNoiseReduction() != DEFAULT_RAW_COLOR_NOISE && getColorNoiseReduction() != 0)
            return true;

        return getLuminance() != 0 || getGrainAmount() != 0 || getInvertColors()
                || getRedEyePositions() != null || getDehaze() != 0;
    }

    /**
     * The five wrappers below each rebuild one list from its container; parseAllLayers runs them
     * all.
     */
    private void parseBrushLayers() {
        parseLayers(BRUSH_LAYERS, brushLayers);
    }

    private void parseCircularLayers() {
        parseLayers(CIRCULAR_LAYERS, circularLayers);
    }

    private void parseGradientLayers() {
        parseLayers(GRADIENT_LAYERS, gradientLayers);
    }

    private void parseLassoLayers() {
        parseLayers(LASSO_LAYERS, lassoLayers);
    }

    private void parseThresoldLayers() {
        parseLayers(THRESHOLD_LAYERS, thresholdLayers);
    }

    /**
     * Deletes the whole container element, all its layers included. A missing container is
     * ignored.
     */
    private void removeLayers(String layerName) {
        try {
            Node layerNode = findNode(layerName);
            removeNode(layerNode, "");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Elements are detached from their parent. DOM attribute nodes have no parent node, so a value
     * stored as an attribute is overwritten with defaultValue instead of removed.
     */
    private void removeNode(Node node, String defaultValue) {
        if (node.getParentNode() != null) {
            node.getParentNode().removeChild(node);
        } else {
            node.setTextContent(defaultValue);
        }
    }

    /**
     * Loads the brush template asset, wraps either a copy of the given brush or the template root,
     * sets its stroke points and adds it through addLayer. Any failure is printed and gives null.
     */
    public XMPLocalAdjustment addBrushLayer(XMPAdjustment copy, float[] points) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("brush_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();

            Node node = doc_.getFirstChild();
            // A source of another layer type is ignored and the blank template is used, so copying
            // works only between brushes.
            Node node2 = copy != null && copy instanceof XMPBrushAdjustment ? copy.getCopy() : node;
            XMPBrushAdjustment newBrush = new XMPBrushAdjustment(this, node2);
            newBrush.setPoints(points);
            return addLayer(newBrush, brushLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Same as addBrushLayer, but no points are set; the layer keeps whatever points its template
     * or copied source holds.
     */
    public XMPLocalAdjustment addBrushLayerV2(XMPAdjustment copy) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("brush_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();
            Node node = doc_.getFirstChild();
            Node node2 = copy != null && copy instanceof XMPBrushAdjustment ? copy.getCopy() : node;
            return addLayer(new XMPBrushAdjustment(this, node2), brushLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * The ellipse is placed from start and center; the circular wrapper's setPosition decides how
     * the two points map to its shape.
     */
    public XMPLocalAdjustment addCircularLayer(XMPAdjustment copy, PointF start, PointF center) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("circular_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();
            Node node = doc_.getFirstChild();
            Node node2 = copy != null && copy instanceof XMPCircularAdjustment ? copy.getCopy() : node;
            XMPCircularAdjustment newCircle = new XMPCircularAdjustment(this, node2);
            newCircle.setPosition(start.x, start.y, center.x, center.y);
            return addLayer(newCircle, circularLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Placement runs from start to end before the layer joins the document. The template document
     * is parsed even when a gradient copy is used.
     */
    public XMPLocalAdjustment addGradientLayer(XMPLocalAdjustment gradientCopy, PointF start, PointF end) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("gradient_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();
            Node node = doc_.getFirstChild(); //here's the Description node
            Node node2 = gradientCopy != null && gradientCopy instanceof XMPGradientAdjustment ? gradientCopy.getCopy() : node;
            XMPGradientAdjustment newGradient = new XMPGradientAdjustment(this, node2);
            newGradient.setPosition(start.x, start.y, end.x, end.y);
            return addLayer(newGradient, gradientLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the lasso template, or copies a lasso source, sets its outline points and appends it
     * like the other add methods; it returns null on any failure.
     */
    public XMPLocalAdjustment addLassoLayer(XMPAdjustment copy, float[] points) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("lasso_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();
            Node node = doc_.getFirstChild();
            Node node2 = copy != null && copy instanceof XMPLassoAdjustment ? copy.getCopy() : node;
            XMPLassoAdjustment newLasso = new XMPLassoAdjustment(this, node2);
            newLasso.setPoints(points);
            return addLayer(newLasso, lassoLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Deep-imports the layer's XML into doc and links it into the container named by the layer's
     * top node, then rebuilds the list from the DOM. The returned object is the freshly parsed
     * last wrapper, not the adjustment passed in. With a null list the copy is imported, every
     * list is reparsed and null is returned.
     */
    XMPLocalAdjustment addLayer(XMPLocalAdjustment adjustment, ArrayList<XMPLocalAdjustment> list) throws Exception {
        Node layerListNode = doc.importNode(list == null ? adjustment.getCopy() : adjustment.getNode(), true);
        String layerName = adjustment.getTopNodeName();
        Node parent = getLayerNode(layerName);
        // The container already has entries, so the new node is appended beside them in the same
        // sequence. Appending there puts the new layer last, which is why list.get(size - 1) finds
        // it.
        if (parent != null) {
            parent.getParentNode().appendChild(layerListNode);
            parseLayers(layerName, list);

            lastChange = XMPHistoryInfo.addInfo(layerName);
            return list == null ? null : list.get(list.size() - 1);
        } else {
            // No entries yet: getElementByTag finds or creates the container, and a new rdf:Seq
            // wraps the node. A container that exists but has no rdf:li entries also comes here
            // and gets an extra rdf:Seq.
            Node layerList = getElementByTag(layerName, TAG_ACR_PHOTOMATE);

            //1. create seq node
            Node seq = doc.createElement("rdf:Seq");
            seq.appendChild(layerListNode);
            layerList.appendChild(seq);
            lastChange = XMPHistoryInfo.addInfo(layerName);

            // The null-list path reparses every list, because the caller gave no single list to
            // refresh.
            if (list == null) {
                parseAllLayers();
                return null;
            }
            parseLayers(layerName, list);

            return list.get(list.size() - 1);
        }
    }

    /**
     * Appends one rectangle and one eye type to the stored lists, adding a separator only when a
     * list is not empty. For example, after one eye the positions hold four numbers, and a second
     * call makes eight.
     */
    public void addRedEyePositions(RectF dotRect, int eyeType) {
        String positions = getNodeValue("photomate:RedEyePoints", "");
        if (!positions.isEmpty()) {
            positions += ";"; //separator
        }
        positions += dotRect.left + ";" + dotRect.top + ";" + dotRect.right + ";" + dotRect.bottom;
        setValue("photomate:RedEyePoints", TAG_PHOTOMATE, positions);

        String types = getNodeValue("photomate:RedEyeTypes", "");
        if (!types.isEmpty()) {
            types += ";"; //separator
        }

        types += eyeType;
        setValue("photomate:RedEyeTypes", TAG_PHOTOMATE, types);

        // Replaces the entries left by the two setValue calls above with history code 11.
        setlastChange(null, 11);
    }

    /**
     * Loads the threshold template, or copies a threshold source, sets the channel through setRGB
     * and appends the layer; it returns null on failure.
     */
    public XMPLocalAdjustment addThresholdLayer(XMPAdjustment copy, int channel) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputStream is = getXMPAsset("threshold_layer.txt");
            Document doc_ = dBuilder.parse(is);
            is.close();
            Node node = doc_.getFirstChild();
            Node node2 = copy != null && copy instanceof XMPThresholdAdjustment ? copy.getCopy() : node;
            XMPThresholdAdjustment threshold = new XMPThresholdAdjustment(this, node2);
            threshold.setRGB(channel);
            return addLayer(threshold, thresholdLayers);
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Lazy initialization: the subclass parse runs only while no document is set, and setters call
     * this first.
     */
    public void create() {
        if (doc != null)
            return;

        parse(false);
    }

    /**
     * Removes all five curve nodes. Each failure is skipped on its own, so one missing curve does
     * not stop the rest.
     */
    public void deleteCurves() {
        for (int i = 0; i < CURVE_CAPTIONS.length; i++) {
            try {
                Node curve = getElementByTag("photomate:Curves" + CURVE_CAPTIONS[i], TAG_PHOTOMATE);
                removeNode(curve, "");
            } catch (Throwable ignored) {
            }
        }
        lastChange = XMPHistoryInfo.resetInfo(null, 1);
    }

    public Node findNode(String name) {
        return findNode(name, null);
    }

    /**
     * Without a parent, the first element with this tag anywhere in the document wins. If there is
     * none, the tree is walked depth-first from the document, looking only for an attribute with
     * that name, because XMP can store a property as an attribute of rdf:Description. The
     * recursive calls pass a parent, so they skip the tag lookup.
     */
    public Node findNode(String nodeName, Node parent) {
        if (parent == null) {
            try {
                Node ret = doc.getElementsByTagName(nodeName).item(0);
                if (ret != null)
                    return ret;
            } catch (Throwable ignored) {
            }
            // A null doc throws in the lookup above; the exception is swallowed, and the walk
            // below then fails on the null parent.
            parent = doc;
        }

        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            // Only element nodes carry attributes; text and other nodes give a null map and are
            // simply descended into.
            NamedNodeMap map = n.getAttributes();
            Node result = map != null ? map.getNamedItem(nodeName) : null;
            if (result != null) {
                return result;
            }

            if ((result = findNode(nodeName, n)) != null) {
                return result;
            }
        }

        return null;
    }

    public int getAutomaticCaMode() {
        return getNodeValue("photomate:AutomaticChromaticAberrationCorrection", DEFAULT_AUTOMATIC_CA);
    }

    @Override
    public int getBlacks() {
        return getNodeValue("crs:Blacks", 0);
    }

    public int getBrightness() {
        int val = getNodeValue("crs:Brightness", 0);
        return val;
    }

    @Override
    public int getClarity() {
        return getNodeValue("crs:Clarity", 0);
    }

    /**
     * Reads the eight hue values in COLORS order. A missing or unparsable entry counts as 0. The
     * method returns null when all eight are 0, so null means no hue change; for example, only
     * Orange at -15 gives an array with -15 at index 1.
     */
    public int[] getColorHue() {
        int[] adjustments = new int[COLORS.length];
        int count = 0;

        int index = 0;
        for (String col : COLORS) {
            try {
                Node name = findNode("crs:HueAdjustment" + col);
                String tc = name.getTextContent();
                if (tc.startsWith("+"))
                    tc = tc.substring(1);
                adjustments[index] = Integer.parseInt(tc);
            } catch (Exception ignored) {
                adjustments[index] = 0;
            }
            int def = adjustments[index] != 0 ? 1 : 0;
            count += def;
            index++;
        }
        if (count == 0)
            return null;

        return adjustments;
    }

    /**
     * Same pattern as getColorHue for luminance: null when every color is 0 or missing.
     */
    public int[] getColorLuminance() {
        int[] adjustments = new int[COLORS.length];
        int count = 0;

        int index = 0;
        for (String col : COLORS) {
            try {
                Node name = findNode("crs:LuminanceAdjustment" + col);
                String tc = name.getTextContent();
                if (tc.startsWith("+"))
                    tc = tc.substring(1);
                adjustments[index] = Integer.parseInt(tc);
            } catch (Exception ignored) {
                adjustments[index] = 0;
            }
            int def = adjustments[index] != 0 ? 1 : 0;
            count += def;
            index++;
        }
        if (count == 0)
            return null;

        return adjustments;
    }

    /**
     * @param color one color between COLOR_RED,  COLOR_GREEN and COLOR_BLUE
     * @return the value of the color mapping with the chosen color. 0,1,2 where 0 = R, 1 = G, 2 = B
     */
    public int getColorMapping(int color) {
        // The default is the channel's own index, so an unset mapping reads as the identity.
        return getNodeValue("photomate:ColorMapping" + COLOR_NAMES[color], color);
    }

    /**
     * Raw images start with color noise 50, other images with 0.
     */
    public int getColorNoiseDefaultValue() {
        //if raw, then default value is 50
        return isRaw() ? DEFAULT_RAW_COLOR_NOISE : 0;
    }

    public int getColorNoiseReduction() {
        return getNodeValue("crs:ColorNoiseReduction", getColorNoiseDefaultValue());
    }

    /**
     * Same pattern as getColorHue for saturation: null when every color is 0 or missing.
     */
    public int[] getColorSaturation() {
        int[] adjustments = new int[COLORS.length];
        int count = 0;

        int index = 0;
        for (String col : COLORS) {
            try {
                Node name = findNode("crs:SaturationAdjustment" + col);
                String tc = name.getTextContent();
                if (tc.startsWith("+"))
                    tc = tc.substring(1);
                adjustments[index] = Integer.parseInt(tc);
            } catch (Exception ignored) {
                adjustments[index] = 0;
            }
            int def = adjustments[index] != 0 ? 1 : 0;
            count += def;
            index++;
        }
        if (count == 0)
            return null;

        return adjustments;
    }

    @Override
    public int getContrast() {
        return getNodeValue("crs:Contrast", 0);
    }

    @Override
    public ControlPoint[][] getCurvePoints() {
        ControlPoint[][] controlPoints = new ControlPoint[CURVE_CAPTIONS.length][];
        try {
            for (int i = 0; i < CURVE_CAPTIONS.length; i++) {
                Node node = getElementByTag("photomate:Curves" + CURVE_CAPTIONS[i], TAG_PHOTOMATE);
                String points = node.getTextContent();
                String[] coords = points.split(STRING_DELIMITER);
                if (coords.length < 2)
                    continue;
                // Integer division pairs the coordinates, so j/2 is the point index.
                controlPoints[i] = new ControlPoint[coords.length / 2];
                for (int j = 0; j < coords.length; j += 2) {
                    controlPoints[i][j / 2] = new ControlPoint(Float.parseFloat(coords[j]), Float.parseFloat(coords[j + 1]));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        return controlPoints;
    }

    public int getDehaze() {
        return getNodeValue("crs:Dehaze", 0);
    }

    public String getDescription() {
        return getDc("description");
    }

    protected Document getDocument() {
        return doc;
    }

    /**
     * Finds a node by name or, failing that, creates an attached element under the namespace
     * chosen by type. Even getters that use this therefore add empty elements to the document.
     */
    protected Node getElementByTag(String tag, int type) {
        Node before = null;
        try {
            before = findNode(tag);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (before == null) {
            Node newEl = getNewNode(tag, type, false);
            return newEl;
        }

        return before;
    }

    /**
     * Keywords from the image's own EXIF, merged first by getKeywords.
     */
    protected abstract ArrayList<String> getExifKeywords();

    @Override
    public float getExposure() {
        return getNodeValue("crs:Exposure", 0.0f);
    }

    public int getGrainAmount() {
        return getNodeValue("crs:GrainAmount", 0);
    }

    public int getGrainSize() {
        return getNodeValue("crs:GrainSize", DEFAULT_GRAIN_SIZE);
    }

    public XMPHistoryInfo getHistoryInfo() {
        return lastChange;
    }

    /**
     * @return true if the colors are inverted
     */
    public boolean getInvertColors() {
        // Stored as 1 or 0; any other integer reads as false.
        return getNodeValue("photomate:InvertColors", false);
    }

    /**
     * Starts with the EXIF keywords unless ignoreExifKeywords is set, then adds each rdf:li under
     * dc:subject that is not already present, so duplicates appear once. It returns null when no
     * keyword is found or anything throws.
     */
    public ArrayList<String> getKeywords() {
        try {
            ArrayList<String> keywords = new ArrayList<>();
            if (!ignoreExifKeywords) {
                keywords = getExifKeywords();
            }

            // A missing dc:subject is skipped, so EXIF keywords found above are still returned.
            Node subjectNode = findNode("dc:subject");
            for (int i = 0; subjectNode != null && i < subjectNode.getChildNodes().getLength(); i++) {
                NodeList list = subjectNode.getChildNodes().item(i).getChildNodes();
                int length = list.getLength();

                for (int j = 0; j < length; j++) {
                    if (list.item(j).getNodeName().trim().equals("rdf:li")) {
                        String keyword = list.item(j).getTextContent();
                        if (!keywords.contains(keyword)) {
                            keywords.add(keyword);
                        }
                    }
                }
            }
            if (keywords.size() < 1)
                return null;
            return keywords;
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Returns the xmp:Label text, or an empty string when the label is missing.
     */
    public String getLabel() {
        try {
            Node label = findNode("xmp:Label");
            String ret = label.getTextContent();
            return ret != null ? ret : "";
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * A new list in fixed order, gradient, circular, brush, lasso, threshold, so an index into it
     * shifts when a layer of an earlier kind is added.
     */
    public List<XMPLocalAdjustment> getLayers() {
        List<XMPLocalAdjustment> retList = new ArrayList<>();

        retList.addAll(gradientLayers);
        retList.addAll(circularLayers);
        retList.addAll(brushLayers);
        retList.addAll(lassoLayers);
        retList.addAll(thresholdLayers);

        return retList;
    }

    @Override
    public int getLensChromaticBlue() {
        return getNodeValue("crs:LensManualChromaticBlue", 0);
    }

    @Override
    public int getLensChromaticRed() {
        return getNodeValue("crs:LensManualChromaticRed", 0);
    }

    @Override
    public int getLensDistortion() {
        return getNodeValue("crs:LensManualDistortionAmount", 0);
    }

    public abstract LensInfo getLensInfo();

    @Override
    public int getLensProfileChromaticAberrationScale() {
        // 100 is the unscaled profile strength, the value resetLens restores.
        return getNodeValue("crs:LensProfileChromaticAberrationScale", 100);
    }

    @Override
    public int getLensProfileDistortionScale() {
        int val = getNodeValue("crs:LensProfileDistortionScale", 100);
        return val;
    }

    @Override
    public int getLensProfileVignettingScale() {
        int val = getNodeValue("crs:LensProfileVignettingScale", 100);
        return val;
    }

    @Override
    public int getLights() {
        // The highlights slider is stored under the HighlightsV2 name, as shadows is under
        // ShadowsV2.
        return getNodeValue("crs:HighlightsV2", 0);
    }

    public int getLuminance() {
        return getNodeValue("crs:LuminanceSmoothing", 0);
    }

    public int getLuminanceMode() {
        return getNodeValue("photomate:LuminanceMode", DEFAULT_LUMINANCE_MODE);
    }

    /**
     * Creates a new node and appends it to the rdf:Description of the matching namespace,
     * creating that description if needed. If detached is true, the node is returned without being appended.
     * If the node needs to have attributes, you set it yourself.
     * Returns the created node.
     */
    public Node getNewNode(String tagName, int tag, boolean detached) {
        // Defaults to the photomate declaration; the switch swaps the prefix and namespace pair
        // for the other selectors.
        String[] attrs = new String[]{"xmlns:photomate", "http://photo-mate.com/xmp"};

        switch (tag) {
            case TAG_PHOTOMATE:
                break;

            case TAG_ACR_PHOTOMATE:
                attrs = new String[]{"xmlns:crs", "http://photo-mate.com/xmp"};
                break;

            case TAG_ACR_RATING:
                // TAG_ACR_PHOTOMATE and TAG_ACR_RATING share the xmlns:crs key. The search below
                // matches only the attribute name, so both find the same rdf:Description whichever
                // URI it declares.
                attrs = new String[]{"xmlns:crs", "http://ns.adobe.com/camera-raw-settings/1.0/"};
                break;

            case TAG_LABELS:
                attrs = new String[]{"xmlns:xmp", "http://ns.adobe.com/xap/1.0/"};
                break;

            case TAG_KEYWORDS:
                attrs = new String[]{"xmlns:dc", "http://purl.org/dc/elements/1.1/"};
                break;

            case TAG_TIFF:
                attrs = new String[]{"xmlns:tiff", "http://ns.adobe.com/tiff/1.0/"};
                break;
            case TAG_EXIF:
                attrs = new String[]{"xmlns:exif", "http://ns.adobe.com/exif/1.0/"};
                break;
        }

        Element ret = doc.createElement(tagName);

        // The first rdf:Description that declares the chosen prefix becomes the parent.
        NodeList list = doc.getElementsByTagName("rdf:Description");
        Element root = null;
        for (int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            NamedNodeMap map = item.getAttributes();
            if (map != null && map.getNamedItem(attrs[0]) != null) {
                root = (Element) item;
                break;
            }
        }
        // Detached nodes are returned before any description is created, so the caller decides
        // where they go.
        if (detached)
            return ret;

        // No matching description exists, so one is created with the namespace declaration and
        // added beside the first existing rdf:Description. If there is none, it goes under the
        // document's first child.
        if (root == null) {
            if (tag == TAG_KEYWORDS) {
                root = doc.createElementNS("", "rdf:Description");
                root.setAttribute("rdf:about", "");
            } else
                root = doc.createElementNS("", "rdf:Description");
            root.setAttribute(attrs[0], attrs[1]);
            try {
                doc.getElementsByTagName("rdf:Description").item(0).getParentNode().appendChild(root);
            } catch (Throwable t) {
                doc.getFirstChild().appendChild(root);
                t.printStackTrace();
            }
        }

        root.appendChild(ret);

        return ret;
    }

    /**
     * A leading plus sign, which setValue writes for positive numbers, is removed before parsing.
     * A missing node or a bad number gives the default; for example, +0.5 reads as 0.5.
     */
    protected float getNodeValue(String node, float default_value) {
        try {
            Node n = findNode(node);
            String val = n.getTextContent();
            if (val.startsWith("+"))
                val = val.substring(1);
            return Float.parseFloat(val);
        } catch (Exception ex) {
            return default_value;
        }
    }

    /**
     * Same as the float version, but the text must be an integer: +25 reads as 25, while 1.5 falls
     * back to the default.
     */
    protected int getNodeValue(String node, int default_value) {
        try {
            Node n = findNode(node);
            String val = n.getTextContent();
            if (val.startsWith("+"))
                val = val.substring(1);
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return default_value;
        }
    }

    /**
     * Returns the raw text, with the sign kept, or the default when the node is missing.
     */
    protected String getNodeValue(String node, String default_value) {
        try {
            Node n = findNode(node);
            return n.getTextContent();
        } catch (Exception ex) {
            return default_value;
        }
    }

    /**
     * Reads the value as an integer and tests it against 1: 1 or +1 is true, any other number is
     * false, and missing text returns the given default.
     */
    protected boolean getNodeValue(String node, boolean default_value) {
        return getNodeValue(node, default_value ? 1 : 0) == 1;
    }

    /**
     * @param name one of the OPTION_ something
     */
    public boolean getOptionEnabled(String name) {
        // Sections are enabled until a 0 is stored for them.
        return getNodeValue("photomate:" + name + "Enabled", true);
    }

    @Override
    public int getPerspectiveHorizontal() {
        return getNodeValue("crs:PerspectiveHorizontal", 0);
    }

    public int getPerspectiveScale() {
        return getNodeValue("crs:PerspectiveScale", DEFAULT_PERSPECTIVE_SCALE);
    }

    @Override
    public int getPerspectiveVertical() {
        return getNodeValue("crs:PerspectiveVertical", 0);
    }

    public int getProcessVersion() {
        return getNodeValue("photomate:ProcessVersion", PROCESS_VERSION_R3_V3);
    }

    @Override
    public float[][] getRGBCurves(boolean normalized) {
        // getCurvePoints may return null; how that case is handled is up to ImageFilterCurves.
        return ImageFilterCurves.getRGBFromPoints(getCurvePoints(), normalized);
    }

    /**
     * Parses as a double and truncates, so a stored 3.0 gives 3. A missing or bad value gives 0.
     */
    public int getRating() {
        int retVal = 0;
        try {
            retVal = (int) Double.parseDouble(findNode("xmp:Rating").getTextContent());
        } catch (Exception ignored) {
        }

        return retVal;
    }

    /**
     * Each call builds a new wrapper with no node of its own.
     */
    public XMPEditableSupport getRedEyeLayer() {
        return new XmpRedEyeAdjustments(this, null);
    }

    /**
     * Returns the flat list of rectangle edges, four numbers per eye, or null when fewer than two
     * numbers are stored or parsing fails. The positions node is created if it is missing.
     */
    public float[] getRedEyePositions() {
        try {
            Node node = getElementByTag("photomate:RedEyePoints", TAG_PHOTOMATE);
            String list = node.getTextContent();
            String[] coords = list.split(STRING_DELIMITER);
            if (coords.length < 2)
                return null;
            float[] retList = new float[coords.length];
            for (int i = 0; i < coords.length; i++) {
                retList[i] = Float.parseFloat(coords[i]);
            }
            return retList;
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Returns an array of eye types, one per red eye rectangle.
     */
    public int[] getRedEyeTypes() {
        // Returns one type per red-eye rectangle, or null when there are no positions.
        try {
            float[] rcoords = getRedEyePositions();
            if (rcoords == null)
                return null;
            Node node = getElementByTag("photomate:RedEyeTypes", TAG_PHOTOMATE);
            String list = node.getTextContent();
            String[] coords = list.split(STRING_DELIMITER);
            // If the counts disagree, a zero-filled array is returned, one slot per rectangle. For
            // example, 8 coordinates with the single type 1 give [0, 0].
            if (coords.length != rcoords.length / 4) {
                return new int[rcoords.length / 4];
            }
            int[] retList = new int[coords.length];
            for (int i = 0; i < coords.length; i++) {
                retList[i] = Integer.parseInt(coords[i]);
            }
            return retList;
        } catch (Throwable t) {

        }
        return null;
    }

    @Override
    public int getSaturation() {
        return getNodeValue("crs:Saturation", 0);
    }

    @Override
    public int getShadows() {
        int val = getNodeValue("crs:ShadowsV2", 0);
        return val;
    }

    public int getSharpenDetail() {
        return getNodeValue("crs:SharpenDetail", DEFAULT_SHARPEN_DETAIL);
    }

    public float getSharpenRadius() {
        return getNodeValue("crs:SharpenRadius", DEFAULT_SHARPEN_RADIUS);
    }

    @Override
    public int getSharpness() {
        // An unset sharpness reads as 25 for raw images and 0 otherwise.
        return getNodeValue("crs:Sharpness", getSharpnessDefaultValue());
    }

    public int getSharpnessDefaultValue() {
        return isRaw() ? DEFAULT_RAW_SHARPNESS : 0;
    }

    public int getSplitToningBalance() {
        return getNodeValue("crs:SplitToningBalance", 0);
    }

    public int getSplitToningHighlightHue() {
        return getNodeValue("crs:SplitToningHighlightHue", 0);
    }

    public int getSplitToningHighlightSaturation() {
        return getNodeValue("crs:SplitToningHighlightSaturation", 0);
    }

    public int getSplitToningShadowHue() {
        return getNodeValue("crs:SplitToningShadowHue", 0);
    }

    public int getSplitToningShadowSaturation() {
        return getNodeValue("crs:SplitToningShadowSaturation", 0);
    }

    @Override
    public int getStructure() {
        return getNodeValue("photomate:Structure", 0);
    }

    public String getTitle() {
        return getDc("title");
    }

    public boolean getUseLensProfile() {
        // When the flag is unset, the default depends on the lens details the subclass reports.
        return getNodeValue("crs:LensProfileEnable", getUseLensProfileDefaultValue());
    }

    public boolean getUseLensProfileDefaultValue() {
        // True only for raw images whose lens info reports a fixed lens. The null checks keep a
        // missing LensInfo or lens from throwing.
        return isRaw() && getLensInfo() != null && getLensInfo().getLens() != null && getLensInfo().getLens().isFixed();
    }

    /**
     * Returns the process version as stored text, without parsing, or an empty string.
     */
    public String getVersion() {
        String retVal = "";
        try {
            retVal = findNode("photomate:ProcessVersion").getTextContent();
        } catch (Exception ignored) {
        }

        return retVal;
    }

    @Override
    public int getVibrance() {
        return getNodeValue("crs:Vibrance", 0);
    }

    public int getVignetteAmount() {
        int val = getNodeValue("crs:VignetteAmount", 0);

        return val;
    }

    public int getVignetteMidpoint() {
        return getNodeValue("crs:VignetteMidpoint", DEFAULT_VIGNETTE_MIDPOINT);
    }

    /**
     * @param mode WB_MODE
     */
    public abstract float[] getWhitebalanceMultiplier(int mode);

    @Override
    public int getWhites() {
        int val = getNodeValue("crs:Whites", 0);
        return val;
    }

    /**
     * Has the subclass write its crop into the document before serializing the document's first
     * child. This changes doc, and it returns null if serialization fails.
     */
    public String getXMPAsString() {
        writeCrop(doc);
        try {
            return getStringFromNode(doc.getFirstChild());
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    protected abstract InputStream getXMPAsset(String filename) throws IOException;

    /**
     * Builds the combined list only to count it, so this reflects the wrapper lists as last parsed
     * rather than a fresh read of the DOM.
     */
    public boolean hasAdjustmentLayers() {
        return getLayers().size() > 0;
    }

    @Override
    public boolean hasChanges() {
        // An image counts as edited if any group reports a change. Sharpness is left to
        // hasSharpness because the static check treats this object specially.
        return hasChanges(this) || hasColorMapping() || hasSharpness()
                || hasSplitToning() || hasAdjustmentLayers() || hasOverallAdjustments()
                || hasLensAdjustments() || hasColorAdjustments()
                || hasWhitebalanceAdjustments() || hasCrop();
    }

    public boolean hasColorAdjustments() {
        return getColorLuminance() != null || getColorSaturation() != null || getColorHue() != null;
    }

    protected abstract boolean hasCrop();

    @Override
    public boolean hasCurves() {
        // getCurvePoints runs twice. Its getElementByTag calls can create the missing curve nodes
        // the first time.
        if (getCurvePoints() == null)
            return false;

        ControlPoint[][] points = getCurvePoints();
        for (ControlPoint[] pnts : points) {
            if (pnts != null)
                return true;
        }
        return false;
    }

    public boolean hasIPTCData() {
        return updateIPTC;
    }

    public boolean hasLensAdjustments() {
        // Perspective scale counts as changed when it is anything but 100, the value resetLens
        // writes.
        return getLensDistortion() != 0 || getVignetteAmount() != 0 ||
                getLensChromaticBlue() != 0 || getLensChromaticRed() != 0 ||
                getPerspectiveHorizontal() != 0 || getPerspectiveVertical() != 0 || getPerspectiveScale() != 100;
    }

    public abstract boolean hasLensProfile();

    protected abstract boolean hasRawWhitebalance();

    /**
     * Both 0 and the raw default 25 count as unchanged, whether or not the image is raw.
     */
    protected boolean hasSharpness() {
        return getSharpness() != 0 && getSharpness() != DEFAULT_RAW_SHARPNESS;
    }

    /**
     * Hue and balance alone do not count; at least one saturation must be nonzero.
     */
    protected boolean hasSplitToning() {
        return getSplitToningShadowSaturation() != 0 || getSplitToningHighlightSaturation() != 0;
    }

    protected abstract boolean hasWhitebalanceAdjustments();

    @Override
    public boolean isInverted() {
        return false;
    }

    /**
     * Drives the raw-specific defaults for sharpness, color noise and lens-profile use.
     */
    protected abstract boolean isRaw();

    /**
     * Expected to load or build the document; create() calls it with false.
     */
    protected abstract void parse(boolean importRawXMP);

    /**
     * Rebuilds every list; after resetLayers or a null-list addLayer, they all match the DOM
     * again.
     */
    public void parseAllLayers() {
        parseGradientLayers();
        parseCircularLayers();
        parseBrushLayers();
        parseLassoLayers();
        parseThresoldLayers();
    }

    void parseLayers(String layerListName, ArrayList<XMPLocalAdjustment> list) {
        // The list is cleared first, so a missing container leaves it empty rather than stale.
        list.clear();
        ArrayList<Node> layerListXml = getLayerNodes(layerListName);
        if (layerListXml == null)
            return;

        for (Node nodList : layerListXml) {
            if (nodList == null)
                continue;
            NodeList nList = nodList.getChildNodes();
            if (nList == null)
                return;

            for (int i = 0; i < nList.getLength(); i++) {
                Node node = nList.item(i);
                // Each rdf:Description inside an entry becomes one wrapper, so one rdf:li holding
                // two descriptions gives two layers.
                if (node.getNodeName().equals("rdf:Description")) {
                    if (layerListName.equals(GRADIENT_LAYERS)) {
                        list.add(new XMPGradientAdjustment(this, node));
                    } else if (layerListName.equals(CIRCULAR_LAYERS)) {
                        list.add(new XMPCircularAdjustment(this, node));
                    } else if (layerListName.equals(BRUSH_LAYERS)) {
                        list.add(new XMPBrushAdjustment(this, node));
                    } else if (layerListName.equals(LASSO_LAYERS)) {
                        list.add(new XMPLassoAdjustment(this, node));
                    } else if (layerListName.equals(THRESHOLD_LAYERS)) {
                        list.add(new XMPThresholdAdjustment(this, node));
                    }
                }
            }
        }
    }

    /**
     * Resetting an entry that does not exist still works: getElementByTag creates the element and
     * removeNode removes it again. Values stored as attributes are set to 0 instead.
     */
    public void resetColorHue() {
        for (int i = 0; i < COLORS.length; i++) {
            try {
                Node color = getElementByTag("crs:HueAdjustment" + COLORS[i], TAG_ACR_PHOTOMATE);
                removeNode(color, "0");
            } catch (Throwable ignored) {
            }
        }
    }

    public void resetColorLuminance() {
        for (int i = 0; i < COLORS.length; i++) {
            try {
                Node color = getElementByTag("crs:LuminanceAdjustment" + COLORS[i], TAG_ACR_PHOTOMATE);
                removeNode(color, "0");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void resetColorSaturation() {
        for (int i = 0; i < COLORS.length; i++) {
            try {
                Node color = getElementByTag("crs:SaturationAdjustment" + COLORS[i], TAG_ACR_PHOTOMATE);
                removeNode(color, "0");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Clears all 24 per-color adjustments by removing their elements.
     */
    public void resetColors() {
        resetColorSaturation();
        resetColorLuminance();
        resetColorHue();
    }

    /**
     * Writes explicit zeros rather than removing nodes, so the elements stay in the document with
     * value 0.
     */
    public void resetCommonEdits() {
        setBrightness(0);
        setContrast(0);
        setExposure(0.0f);
        setClarity(0);
        setStructure(0);
        setSaturation(0);
        setLuminance(0);

        setShadows(0);
        setBlacks(0);
        setWhites(0);
        setVibrance(0);
        setLights(0);

        setSplitToningShadowHue(0);
        setSplitToningShadowSaturation(0);
        setSplitToningBalance(0);
        setSplitToningHighlightHue(0);
        setSplitToningHighlightSaturation(0);
    }

    public void resetCurves() {
        deleteCurves();
    }

    /**
     * Restores the defaults for the raw or non-raw image, the same values the getters fall back
     * to, so hasSharpness and hasOverallAdjustments report no change afterwards.
     */
    public void resetEdits() {
        resetCommonEdits();
        resetLens();
        //effects
        if (isRaw()) {
            setColorNoiseReduction(DEFAULT_RAW_COLOR_NOISE);
            setSharpness(DEFAULT_RAW_SHARPNESS);
        } else {
            setColorNoiseReduction(0);
            setSharpness(0);
        }
        // Writes explicit defaults for the remaining effects and the identity color mapping, then
        // deletes the red-eye lists.
        setLuminanceMode(0);
        setSharpenRadius(DEFAULT_SHARPEN_RADIUS);
        setGrainAmount(0);
        setGrainSize(DEFAULT_GRAIN_SIZE);
        setDehaze(0);
        setInvertColors(false);
        //colorMapping
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            setColorMapping(i, i);
        }
        setRedEyePositions(null);
    }

    /**
     * Deletes every container, then reparses, which leaves all five lists empty.
     */
    public void resetLayers() {
        removeLayers(GRADIENT_LAYERS);
        removeLayers(CIRCULAR_LAYERS);
        removeLayers(BRUSH_LAYERS);
        removeLayers(LASSO_LAYERS);
        removeLayers(THRESHOLD_LAYERS);
        parseAllLayers();
    }

    public void resetLens() {
        setVignetteAmount(0);
        setVignetteMidpoint(DEFAULT_VIGNETTE_MIDPOINT);
        setLensDistortion(0);
        //named profile
        setLensProfileName("");
        // The profile flag goes back to the value derived from the raw and fixed-lens checks, not
        // to a fixed false.
        setUseLensProfile(getUseLensProfileDefaultValue());
        //manual correction
        setAutomaticCaMode(DEFAULT_AUTOMATIC_CA);
        setLensProfileDistortionScale(100);
        setLensProfileChromaticAberrationScale(100);
        setLensProfileVignettingScale(100);
        setLensChromaticRed(0);
        setLensChromaticBlue(0);
        //transform
        setPerspectiveScale(100);
        setPerspectiveHorizontal(0);
        setPerspectiveVertical(0);
    }

    public void setAutomaticCaMode(int mode) {
        setValue("photomate:AutomaticChromaticAberrationCorrection", TAG_PHOTOMATE, mode);
    }

    @Override
    public void setBlacks(int blacks) {
        setValue("crs:Blacks", TAG_ACR_PHOTOMATE, blacks);
    }


    public void setBrightness(int brightness) {
        setValue("crs:Brightness", TAG_ACR_PHOTOMATE, brightness);
    }

    @Override
    public void setClarity(int clarity) {
        setValue("crs:Clarity", TAG_ACR_PHOTOMATE, clarity);
    }

    /**
     * @param colorChange index into COLORS
     */
    public void setColorHue(int power, int colorChange) {
        // colorChange must be 0 to 7, or COLORS throws ArrayIndexOutOfBoundsException.
        create();
        String code = "crs:HueAdjustment" + COLORS[colorChange];
        setValue(code, TAG_ACR_PHOTOMATE, power);
    }

    public void setColorLuminance(int power, int colorChange) {
        create();
        String code = "crs:LuminanceAdjustment" + COLORS[colorChange];
        setValue(code, TAG_ACR_PHOTOMATE, power);
    }

    public void setColorMapping(int channel, int newValue) {
        setValue("photomate:ColorMapping" + COLOR_NAMES[channel], TAG_PHOTOMATE, newValue);
    }

    public void setColorNoiseReduction(int colorNoiseReduction) {
        setValue("crs:ColorNoiseReduction", TAG_ACR_PHOTOMATE, colorNoiseReduction);
    }

    /**
     * @param colorChange index into COLORS
     */
    public void setColorSaturation(int power, int colorChange) {
        create();
        String code = "crs:SaturationAdjustment" + COLORS[colorChange];
        setValue(code, TAG_ACR_PHOTOMATE, power);
    }

    @Override
    public void setContrast(int contrast) {
        setValue("crs:Contrast", TAG_ACR_PHOTOMATE, contrast);
    }

    @Override
    public void setCurvePoints(ControlPoint[][] points) {
        // A null array deletes every curve. Otherwise row i is written to the curve named
        // CURVE_CAPTIONS[i], so more than five rows throws, and fewer rows leave the later curves
        // unchanged.
        create();
        if (points == null) {
            resetCurves();
            return;
        }
        for (int i = 0; i < points.length; i++) {
            Node node = getElementByTag("photomate:Curves" + CURVE_CAPTIONS[i], TAG_PHOTOMATE);
            node.setTextContent(ControlPoint.controlPointToString(points[i]));
        }
        // One history entry with code 10 covers the whole curve set, not one per channel.
        lastChange = XMPHistoryInfo.changeInfo(null, 10);
    }

    /**
     * example: setDc("description", "some description");
     */
    public void setDc(String tag, String text) {
        // Replaces the whole content of dc:<tag> with one rdf:Alt holding a single x-default
        // rdf:li, the shape getDc reads. Errors are only printed.
        try {
            create();
            Node dc = getElementByTag("dc:" + tag, TAG_KEYWORDS);

            while (dc.hasChildNodes()) {
                dc.removeChild(dc.getFirstChild());
            }
            Node alt = doc.createElement("rdf:Alt");
            Node li = doc.createElement("rdf:li");
            Node n = doc.createAttribute("xml:lang");
            n.setTextContent("x-default");

            li.getAttributes().setNamedItem(n);
            li.setTextContent(text);
            alt.appendChild(li);
            dc.appendChild(alt);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setDehaze(int dehaze) {
        setValue("crs:Dehaze", TAG_ACR_PHOTOMATE, dehaze);
    }

    public void setDescription(String descr) {
        setDc("description", descr);
        // Marks the metadata as changed even if setDc failed and only printed its error.
        updateIPTC = true;
    }

    protected void setDocument(Document d) {
        doc = d;
    }

    @Override
    public void setExposure(float exposure) {
        setValue("crs:Exposure", TAG_ACR_PHOTOMATE, exposure);
    }

    public void setGrainAmount(int grainAmount) {
        setValue("crs:GrainAmount", TAG_ACR_PHOTOMATE, grainAmount);
    }

    public void setGrainSize(int grainSize) {
        setValue("crs:GrainSize", TAG_ACR_PHOTOMATE, grainSize);
    }


    public void setInvertColors(boolean isInverted) {
        setValue("photomate:InvertColors", TAG_PHOTOMATE, isInverted);
    }

    @Override
    public void setInverted(boolean isInverted) {
    }

    /**
     * With deleteExistingKeywords, the old dc:subject content is cleared and EXIF keywords stop
     * being merged. Without it, a further rdf:Bag is appended next to the existing ones, and
     * getKeywords removes the duplicates.
     */
    public void setKeywords(List<String> list, boolean deleteExistingKeywords) {
        try {
            create();
            Node dc = getElementByTag("dc:subject", TAG_KEYWORDS);
            if (deleteExistingKeywords) {
                while (dc.hasChildNodes()) {
                    dc.removeChild(dc.getFirstChild());
                }
                ignoreExifKeywords = true;
            }

            // A null list returns here, inside the try, so updateIPTC is not set for it, even
            // after a deletion.
            if (list == null)
                return;

            Node bag = doc.createElement("rdf:Bag");
            for (String s : list) {
                Node li = doc.createElement("rdf:li");
                li.setTextContent(s);
                bag.appendChild(li);
            }
            dc.appendChild(bag);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        updateIPTC = true;
    }

    public void setLabel(String label) {
        setValue("xmp:Label", TAG_LABELS, label);
    }

    public void setLensChromaticBlue(int val) {
        setValue("crs:LensManualChromaticBlue", TAG_ACR_PHOTOMATE, val);
    }

    public void setLensChromaticRed(int val) {
        setValue("crs:LensManualChromaticRed", TAG_ACR_PHOTOMATE, val);
    }

    @Override
    public void setLensDistortion(int val) {
        setValue("crs:LensManualDistortionAmount", TAG_ACR_PHOTOMATE, val);
    }

    @Override
    public void setLensProfileChromaticAberrationScale(int val) {
        setValue("crs:LensProfileChromaticAberrationScale", TAG_ACR_PHOTOMATE, val);
    }

    @Override
    public void setLensProfileDistortionScale(int val) {
        setValue("crs:LensProfileDistortionScale", TAG_ACR_PHOTOMATE, val);
    }

    public abstract boolean setLensProfileName(String profile);

    @Override
    public void setLensProfileVignettingScale(int val) {
        setValue("crs:LensProfileVignettingScale", TAG_ACR_PHOTOMATE, val);
    }

    @Override
    public void setLights(int lights) {
        setValue("crs:HighlightsV2", TAG_ACR_PHOTOMATE, lights);
    }

    public void setLuminance(int luminance) {
        setValue("crs:LuminanceSmoothing", TAG_ACR_PHOTOMATE, luminance);
    }

    public void setLuminanceMode(int mode) {
        setValue("photomate:LuminanceMode", TAG_PHOTOMATE, mode);
    }

    /**
     * @param name one of the OPTION_ something
     */
    public void setOptionEnabled(String name, boolean enabled) {
        setValue("photomate:" + name + "Enabled", TAG_PHOTOMATE, enabled);
    }

    @Override
    public void setPerspectiveHorizontal(int perspectiveHorizontal) {
        setValue("crs:PerspectiveHorizontal", TAG_ACR_PHOTOMATE, perspectiveHorizontal);
    }

    @Override
    public void setPerspectiveScale(int perspectiveScale) {
        setValue("crs:PerspectiveScale", TAG_ACR_PHOTOMATE, perspectiveScale);
    }

    @Override
    public void setPerspectiveVertical(int perspectiveVertical) {
        setValue("crs:PerspectiveVertical", TAG_ACR_PHOTOMATE, perspectiveVertical);
    }

    public void setProcessVersion(int version) {
        setValue("photomate:ProcessVersion", TAG_PHOTOMATE, version);
    }

    public void setRating(int rating) {
        // xmp:Rating goes under the description that carries the crs declaration, because
        // TAG_ACR_RATING looks up that prefix.
        setValue("xmp:Rating", TAG_ACR_RATING, rating);
    }

    /**
     * A null array removes both the positions and the types. Otherwise only the positions text is
     * replaced and the stored types are left as they are. The two nodes are created first if
     * missing.
     */
    public void setRedEyePositions(float[] rectF) {
        Node positionsNode = getElementByTag("photomate:RedEyePoints", TAG_PHOTOMATE);
        Node typesNode = getElementByTag("photomate:RedEyeTypes", TAG_PHOTOMATE);

        String list = "";
        if (rectF == null) {
            try {
                //also set the types to null
                removeNode(positionsNode, "");
                removeNode(typesNode, "");
            } catch (Throwable ignored) {
            }

            return;
        }

        // Joins the values with the delimiter; for example, {0.1f, 0.2f, 0.3f, 0.4f} becomes
        // 0.1;0.2;0.3;0.4.
        for (int i = 0; i < rectF.length; i++) {
            if (i > 0)
                list += STRING_DELIMITER;
            list += rectF[i];
        }
        positionsNode.setTextContent(list);

        setlastChange(null, 11);
    }

    @Override
    public void setSaturation(int saturation) {
        setValue("crs:Saturation", TAG_ACR_PHOTOMATE, saturation);
    }

    @Override
    public void setShadows(int shadows) {
        setValue("crs:ShadowsV2", TAG_ACR_PHOTOMATE, shadows);
    }

    public void setSharpenDetail(int sharpenDetail) {
        setValue("crs:SharpenDetail", TAG_ACR_PHOTOMATE, sharpenDetail);
    }

    public void setSharpenRadius(float radius) {
        setValue("crs:SharpenRadius", TAG_ACR_PHOTOMATE, radius);
    }

    @Override
    public void setSharpness(int sharpness) {
        setValue("crs:Sharpness", TAG_ACR_PHOTOMATE, sharpness);
    }

    public void setSplitToningBalance(int val) {
        setValue("crs:SplitToningBalance", TAG_ACR_PHOTOMATE, val);
    }

    public void setSplitToningHighlightHue(int val) {
        setValue("crs:SplitToningHighlightHue", TAG_ACR_PHOTOMATE, val);
    }

    public void setSplitToningHighlightSaturation(int val) {
        setValue("crs:SplitToningHighlightSaturation", TAG_ACR_PHOTOMATE, val);
    }

    public void setSplitToningShadowHue(int val) {
        setValue("crs:SplitToningShadowHue", TAG_ACR_PHOTOMATE, val);
    }

    public void setSplitToningShadowSaturation(int val) {
        setValue("crs:SplitToningShadowSaturation", TAG_ACR_PHOTOMATE, val);
    }

    @Override
    public void setStructure(int structure) {
        setValue("photomate:Structure", TAG_PHOTOMATE, structure);
    }

    public void setTitle(String title) {
        setDc("title", title);
        updateIPTC = true;
    }

    @Override
    public void setUseLensProfile(boolean useProfile) {
        // Stored through the int setter, so true becomes +1, which the boolean getter reads back
        // as 1, meaning true.
        setValue("crs:LensProfileEnable", TAG_ACR_PHOTOMATE, useProfile ? 1 : 0);
    }

    /**
     * Every setValue overload makes sure the document exists, finds or creates the node, replaces
     * its text and records the tag and value as the last change.
     */
    protected void setValue(String tag, int namespace, float val) {
        create();
        Node node = getElementByTag(tag, namespace);
        // Positive values get an explicit plus sign: 0.5f is stored as +0.5, -1.0f as -1.0 and 0
        // as 0.0. getNodeValue strips the sign again.
        node.setTextContent((val > 0 ? "+" : "") + val);

        setlastChange(null, tag, val);
    }

    protected void setValue(String tag, int namespace, int val) {
        create();
        Node node = getElementByTag(tag, namespace);
        // Same sign rule for integers: 25 is stored as +25 and 0 as 0.
        node.setTextContent((val > 0 ? "+" : "") + val);
        setlastChange(null, tag, val);
    }

    protected void setValue(String tag, int namespace, String val) {
        create();
        Node node = getElementByTag(tag, namespace);
        node.setTextContent(val);
        setlastChange(null, tag, val);
    }

    protected void setValue(String tag, int namespace, boolean val) {
        create();
        Node node = getElementByTag(tag, namespace);
        // Booleans are stored as 1 or 0, the form getNodeValue(String, boolean) reads.
        node.setTextContent(val ? "1" : "0");
        setlastChange(null, tag, val);
    }

    @Override
    public void setVibrance(int vibrance) {
        setValue("crs:Vibrance", TAG_ACR_PHOTOMATE, vibrance);
    }

    public void setVignetteAmount(int vignetteAmount) {
        setValue("crs:VignetteAmount", TAG_ACR_PHOTOMATE, vignetteAmount);
    }

    @Override
    public void setVignetteMidpoint(int vignetteMidpoint) {
        setValue("crs:VignetteMidpoint", TAG_ACR_PHOTOMATE, vignetteMidpoint);
    }

    @Override
    public void setWhites(int whites) {
        setValue("crs:Whites", TAG_ACR_PHOTOMATE, whites);
    }

    /**
     * Each overload replaces lastChange with a new record built from the layer and the change, so
     * only the most recent edit is kept.
     */
    public void setlastChange(String layer, int tag) {
        lastChange = XMPHistoryInfo.changeInfo(layer, tag);
    }

    public void setlastChange(String layer, String name, float value) {
        lastChange = XMPHistoryInfo.changeInfo(layer, name, value);
    }

    public void setlastChange(String layer, String name, String value) {
        lastChange = XMPHistoryInfo.changeInfo(layer, name, value);
    }

    public void setlastChange(String layer, String name, boolean value) {
        lastChange = XMPHistoryInfo.changeInfo(layer, name, value);
    }

    public void setlastRemove(String layer) {
        lastChange = XMPHistoryInfo.removeInfo(layer);
    }

    /**
     * Has the same effect as getXMPAsString, including the crop write.
     */
    public String toXMPString() {
        return getXMPAsString();
    }

    /**
     * Called by getXMPAsString just before serializing, so the crop in the output matches the
     * subclass state.
     */
    protected abstract void writeCrop(Document doc);
}
