/*
 * Picks one lens calibration from several XML documents for a camera and turns its corrections
 * into a LensProfile. The constructor walks the candidate lens names by edit distance from the
 * camera model, parses each eligible calibration and keeps the one with the most correction kinds,
 * tying on crop factor. It stores the winning Document and lens name in fields. parseCalibration
 * then reads that document for a given f-number and focal length, using findClosestNode and the
 * three read*Params helpers to fill the profile.
 */
package app.lens;

import com.google.android.gms.internal.ads.ig0;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MaskSettings {
    public final ig0 camera;
    public String lensName;
    public final boolean preferred;
    public Document document;

    public static final String[] lensPrefixes = {"RF-S", "RF", "EF-M"};

    /**
     * lensModels and lensCalibrations are parallel arrays indexed together, so lensModels needs at
     * least as many entries as lensCalibrations. If no candidate passes the checks, document and
     * lensName stay null.
     */
    public MaskSettings(String cameraModel, String[] lensModels, String[] lensCalibrations, ig0 camera2, boolean prefer) throws IOException, ParserConfigurationException, SAXException {
        this.camera = camera2;
        this.preferred = prefer;
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        int bestOptionality = -1;
        int smallestDistance = Integer.MAX_VALUE;
        float smallestCropDifference = Float.MAX_VALUE;
        // Prefers the calibration with the most correction types, then the closest crop factor
        for (int i = 0; i < lensCalibrations.length; i++) {
            // A candidate is considered only when its edit distance is no larger than the last one
            // examined. smallestDistance is overwritten after every examined candidate, so a later
            // name that is further away than the previous examined one is skipped without parsing.
            int lensDistance = distance(cameraModel, lensModels[i]);
            if (smallestDistance >= lensDistance) {
                Document document2 = builder.parse(new ByteArrayInputStream(lensCalibrations[i].getBytes("UTF-8")));
                float cropFactor = Float.parseFloat(document2.getElementsByTagName("cropfactor").item(0).getTextContent());
                // A calibration crop factor up to 0.05 above camera2.a still qualifies. For
                // example, with camera2.a at 1.6, a value of 1.62 becomes 1.57 and is accepted,
                // while 1.7 becomes 1.65 and is rejected.
                if (cropFactor > camera2.a) {
                    cropFactor = (float) (((double) cropFactor) - 0.05d);
                }
                if (cropFactor <= camera2.a) {
                    // Zero f-number and focal length are passed only to learn which correction
                    // kinds exist, so the counts use whichever nodes sit closest to zero.
                    LensProfile profile = parseCalibration(0.0f, 0.0f, document2);
                    int optionality = (profile.hasDistortion ? 1 : 0) + (profile.hasTca ? 1 : 0) + (profile.hasVignetting ? 1 : 0);
                    // The difference is taken from the crop factor as written in the document, not
                    // the value reduced by 0.05.
                    float difference = Math.abs(Float.parseFloat(document2.getElementsByTagName("cropfactor").item(0).getTextContent()) - camera2.a);
                    if ((optionality == bestOptionality && difference < smallestCropDifference) || optionality > bestOptionality) {
                        this.document = document2;
                        this.lensName = lensModels[i];
                        bestOptionality = optionality;
                        smallestDistance = lensDistance;
                        smallestCropDifference = difference;
                    }
                }
                smallestDistance = lensDistance;
            }
        }
    }

    /**
     * Returns the node whose numeric attribute lies closest to value, keeping the first one on
     * ties because the comparison is strict. The -1 sentinel works because absolute differences
     * are never negative. An empty list yields null, and a node lacking the attribute or holding a
     * non-numeric value makes the call throw.
     */
    public static Node findClosestNode(NodeList nodes, String attributeName, float value) {
        Node bestNode = null;
        float smallestDiffernce = -1.0f;
        for (int i = 0; i < nodes.getLength(); i++) {
            float difference = Math.abs(value - Float.parseFloat(nodes.item(i).getAttributes().getNamedItem(attributeName).getNodeValue()));
            if (smallestDiffernce == -1.0f || difference < smallestDiffernce) {
                bestNode = nodes.item(i);
                smallestDiffernce = difference;
            }
        }
        return bestNode;
    }

    /**
     * Levenshtein edit distance, the fewest single-character insertions, deletions and
     * substitutions that turn word1 into word2. dp[i][j] holds the distance between the first i
     * characters of word1 and the first j of word2. Row and column zero count the edits needed
     * against an empty prefix. For example, "RF" against "EF" gives 1, and "EF" against "EF-M"
     * gives 2.
     */
    public static int distance(String word1, String word2) {
        int len1 = word1.length() + 1;
        int len2 = word2.length() + 1;
        int[][] dp = (int[][]) Array.newInstance(Integer.TYPE, new int[]{len1, len2});
        for (int i = 0; i < word1.length() + 1; i++) {
            dp[i][0] = i;
        }
        for (int j = 0; j < word2.length() + 1; j++) {
            dp[0][j] = j;
        }
        for (int i2 = 1; i2 < word1.length() + 1; i2++) {
            for (int j2 = 1; j2 < word2.length() + 1; j2++) {
                // Each cell takes the cheapest of deletion (m1), insertion (m2) and match or
                // substitution (m3). A match adds nothing because e is 0.
                int e = word1.charAt(i2 - 1) != word2.charAt(j2 - 1) ? 1 : 0;
                int m1 = dp[i2 - 1][j2] + 1;
                int m2 = dp[i2][j2 - 1] + 1;
                int m3 = dp[i2 - 1][j2 - 1] + e;
                int landMarkIndex1 = m1;
                if (m2 < m1) {
                    landMarkIndex1 = m2;
                }
                if (m3 < landMarkIndex1) {
                    landMarkIndex1 = m3;
                }
                dp[i2][j2] = landMarkIndex1;
            }
        }
        return dp[word1.length()][word2.length()];
    }

    /**
     * Only the models poly3 and linear, compared in lower case, set hasTca. Any other model leaves
     * the profile untouched. A missing required attribute throws to the caller.
     */
    public static void readTcaParams(Node node, LensProfile profile) {
        NamedNodeMap attrs = node.getAttributes();
        String model = attrs.getNamedItem("model").getNodeValue().toLowerCase();
        if (model.equals("poly3")) {
            float cr = 0.0f;
            float cb = 0.0f;
            // cr and cb are optional
            try {
                // If cr parses but cb is absent, cr keeps its parsed value and cb stays 0.
                cr = Float.parseFloat(attrs.getNamedItem("cr").getNodeValue());
                cb = Float.parseFloat(attrs.getNamedItem("cb").getNodeValue());
            } catch (Exception e) {
            }
            float br = Float.parseFloat(attrs.getNamedItem("br").getNodeValue());
            float vr = Float.parseFloat(attrs.getNamedItem("vr").getNodeValue());
            float bb = Float.parseFloat(attrs.getNamedItem("bb").getNodeValue());
            float vb = Float.parseFloat(attrs.getNamedItem("vb").getNodeValue());
            profile.tcaBr = br;
            profile.tcaCr = cr;
            profile.tcaVr = vr;
            profile.tcaBb = bb;
            profile.tcaCb = cb;
            profile.tcaVb = vb;
            profile.hasTca = true;
        }
        // The linear model is stored in the same six fields as poly3, with kr and kb in the vr and
        // vb slots and every other term zero.
        if (model.equals("linear")) {
            float kr = Float.parseFloat(attrs.getNamedItem("kr").getNodeValue());
            float kb = Float.parseFloat(attrs.getNamedItem("kb").getNodeValue());
            profile.tcaBr = 0.0f;
            profile.tcaCr = 0.0f;
            profile.tcaVr = kr;
            profile.tcaBb = 0.0f;
            profile.tcaCb = 0.0f;
            profile.tcaVb = kb;
            profile.hasTca = true;
        }
    }

    /**
     * ptlens fills all three coefficients. poly3 stores its single k1 in the B slot and zeroes A
     * and C. Other models leave the profile unchanged.
     */
    public static void readDistortionParams(Node node, LensProfile profile) {
        NamedNodeMap attrs = node.getAttributes();
        String model = attrs.getNamedItem("model").getNodeValue().toLowerCase();
        if (model.equals("ptlens")) {
            float a2 = Float.parseFloat(attrs.getNamedItem("a").getNodeValue());
            float b2 = Float.parseFloat(attrs.getNamedItem("b").getNodeValue());
            float c2 = Float.parseFloat(attrs.getNamedItem("c").getNodeValue());
            profile.distortionA = a2;
            profile.distortionB = b2;
            profile.distortionC = c2;
            profile.hasDistortion = true;
        }
        if (model.equals("poly3")) {
            float k1 = Float.parseFloat(attrs.getNamedItem("k1").getNodeValue());
            profile.distortionA = 0.0f;
            profile.distortionB = k1;
            profile.distortionC = 0.0f;
            profile.hasDistortion = true;
        }
    }

    /**
     * Only the pa model is read. Its k1 to k3 must all be present, or the call throws before any
     * field is set.
     */
    public static void readVignettingParams(Node node, LensProfile profile) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs.getNamedItem("model").getNodeValue().toLowerCase().equals("pa")) {
            float k1 = Float.parseFloat(attrs.getNamedItem("k1").getNodeValue());
            float k2 = Float.parseFloat(attrs.getNamedItem("k2").getNodeValue());
            float k3 = Float.parseFloat(attrs.getNamedItem("k3").getNodeValue());
            profile.vignettingK1 = k1;
            profile.vignettingK2 = k2;
            profile.vignettingK3 = k3;
            profile.hasVignetting = true;
        }
    }

    /**
     * The crop factor is read outside any try block, so a document without cropfactor or with a
     * non-numeric one throws to the caller. Each correction is read inside its own try block, so a
     * missing or malformed distortion, TCA or vignetting entry leaves only that part of the
     * profile as the LensProfile constructor set it.
     */
    public final LensProfile parseCalibration(float fNumber2, float focalLength, Document document2) {
        float fNumber = fNumber2;
        float focalLength2 = focalLength;
        Document document3 = document2;
        float cf = Float.parseFloat(document3.getElementsByTagName("cropfactor").item(0).getTextContent());
        Element element = (Element) document3.getElementsByTagName("calibration").item(0);
        LensProfile profile = new LensProfile(this);
        // cropFactorRatio is the calibration crop factor divided by camera.a, for example 1.6 /
        // 1.5 ≈ 1.067.
        profile.cropFactorRatio = cf / this.camera.a;
        try {
            readDistortionParams(findClosestNode(element.getElementsByTagName("distortion"), "focal", focalLength2), profile);
        } catch (Exception e) {
        }
        try {
            readTcaParams(findClosestNode(element.getElementsByTagName("tca"), "focal", focalLength2), profile);
        } catch (Exception e2) {
        }
        try {
            NodeList apertureNodes = element.getElementsByTagName("vignetting");
            // Vignetting is chosen in two steps: first the aperture nearest fNumber, then, among
            // nodes whose aperture text equals that exact string, the one nearest the focal
            // length.
            Node closestFnode = findClosestNode(apertureNodes, "aperture", fNumber);
            String closestF = closestFnode.getAttributes().getNamedItem("aperture").getNodeValue();
            Node apertureNode = null;
            float smallestDiffernce = -1.0f;
            for (int i = 0; i < apertureNodes.getLength(); i++) {
                Node newApertureNode = apertureNodes.item(i);
                // The match compares the attribute text, so values such as "2.8" and "2.80" count
                // as different apertures.
                if (newApertureNode.getAttributes().getNamedItem("aperture").getNodeValue().equals(closestF)) {
                    float difference = Math.abs(focalLength2 - Float.parseFloat(newApertureNode.getAttributes().getNamedItem("focal").getNodeValue()));
                    // With <=, a focal-length tie goes to the later node. For example, with
                    // entries (2.8, 24), (2.8, 50) and (4, 50), an fNumber of 3 and a focal length
                    // of 35 select aperture 2.8, then focal 24, whose difference of 11 beats 15.
                    if (smallestDiffernce == -1.0f || difference <= smallestDiffernce) {
                        apertureNode = newApertureNode;
                        smallestDiffernce = difference;
                    }
                }
            }
            readVignettingParams(apertureNode, profile);
        } catch (Exception e3) {
        }
        return profile;
    }
}
