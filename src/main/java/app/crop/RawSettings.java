/*
 * Reads and edits image-editing settings kept as an XMP DOM document. Every value is found by name
 * through findNode, which returns either the first element with that tag or an attribute of that
 * name. A missing value is created as a new element inside the rdf:Description that declares the
 * namespace chosen by a small integer type. Numbers are stored as signed text such as "+5" and
 * parsed back with the plus sign stripped, falling back to a caller-supplied default on any
 * failure. Setters load the document on demand and record the latest change in lastEdit. Local
 * corrections are rebuilt into six lists from rdf:Seq entries whenever the document's correction
 * sequences change.
 */
package app.crop;

import app.curves.CurveFilter;
import app.curves.CurvePoint;


import app.xmp.corrections.BrushCorrection;
import app.xmp.corrections.CircularGradientCorrection;
import app.xmp.corrections.CloneCorrection;
import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.GradientCorrection;
import app.xmp.corrections.LassoCorrection;
import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.MaskSettings;
import app.xmp.corrections.SegmentationCorrection;
import app.xmp.corrections.ThresholdCorrection;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class RawSettings implements MaskSettings {
   /**
    * Index 0..2 picks the suffix of the photomate:ColorMapping key; any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   public static final String[] COLOR_NAMES = new String[]{"Red", "Green", "Blue"};
   /**
    * Channel order here fixes the row order of the stroke arrays in getStrokes and setStrokes;
    * setStrokes cannot write more than these five rows.
    */
   public static final String[] CURVE_CHANNELS = new String[]{"RGB", "Red", "Green", "Blue", "Saturation"};
   /**
    * Eight hue suffixes shared by the hue, saturation and luminance adjustment readers, each of
    * which returns an array in this order.
    */
   public static final String[] HUE_NAMES = new String[]{"Red", "Orange", "Yellow", "Green", "Aqua", "Blue", "Purple", "Magenta"};
   /**
    * Backing DOM. It stays null until ensureDocument calls loadDocument or a subclass assigns it;
    * findNode and findOrCreateNode need it set.
    */
   public Document document;
   public boolean hasSidecar;
   /**
    * Set at the end of setSubjects, including when its body threw; an early return for a null list
    * skips it.
    */
   public boolean subjectsSet = false;
   /**
    * Once true, getSubjects no longer merges in readSubjects and reports only what sits under
    * dc:subject.
    */
   public boolean subjectsCleared = false;
   /**
    * Raw lists filled only by loadCorrections; getAllCorrections concatenates them with the
    * segmentation list.
    */
   public final ArrayList gradientCorrections = new ArrayList();
   public final ArrayList circularCorrections = new ArrayList();
   public final ArrayList brushCorrections = new ArrayList();
   public final ArrayList lassoCorrections = new ArrayList();
   public final ArrayList<LocalCorrection> segmentationCorrections = new ArrayList<>();
   public final ArrayList thresholdCorrections = new ArrayList();
   /**
    * Replaced by most writes, so it describes only the most recent one.
    */
   public XmpLabels lastEdit = null;

   /**
    * Writes the node without indentation, then strips every CR and LF, including any inside text
    * content, so "<a>\n</a>" comes back as "<a></a>".
    */
   public static String serializeNode(Node node) throws TransformerException {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      StringWriter stringWriter = new StringWriter();
      transformer.setOutputProperty("indent", "no");
      transformer.transform(new DOMSource(node), new StreamResult(stringWriter));
      return stringWriter.getBuffer().toString().replaceAll("\n|\r", "");
   }

   /**
    * Reports whether a mask carries any non-neutral value. A LocalCorrection whose amount is zero
    * or negative returns false at once. Its blur, hue and colorize values are truncated to int
    * first, so 0.4 counts as zero and -1.2 as -1.
    */
   public static boolean hasAnyAdjustment(MaskSettings mask) {
      if(mask instanceof LocalCorrection) {
         LocalCorrection correction = (LocalCorrection)mask;
         if(correction.readFloat("crs:CorrectionAmount") <= 0.0F) {
            return false;
         }

         if((int)correction.readFloat("crs:LocalBlur") != 0 || (int)correction.readFloat("crs:LocalShiftHue") != 0 || (int)correction.readFloat("crs:LocalColorize") != 0 || correction.getLuminance() != 0 || (int)correction.readFloat("crs:LocalColorizeHue") != 0) {
            return true;
         }
      }

      // Checks run in order and the first hit wins: clone offset, then offset (skipped for
      // RawSettings, since isInverted tests its offset against both 0 and 25), visibility, and
      // then each numeric getter against zero.
      return mask instanceof CloneOffsetAccessor && ((CloneOffsetAccessor)mask).hasCloneOffset()?true:(!(mask instanceof RawSettings) && mask.getOffset() != 0?true:(mask.isVisible()?true:(mask.getTolerance() != 0?true:(mask.getDensity() != 0?true:(mask.getAngle() != 0?true:(mask.getFeather() != 0?true:(mask.getAmount() != 0.0F?true:(mask.getHardness() != 0?true:(mask.getSoftness() != 0?true:(mask.getStrokeCount() != 0?true:(mask.getRadius() != 0?true:mask.getSpacing() != 0)))))))))));
   }

   // Detaches the node from its parent; a node without a parent gets the text instead.
   public static void setOrRemoveText(String s, Node node) {
      // Callers in this class pass "", so a node without a parent ends up empty rather than
      // removed.
      if(node.getParentNode() != null) {
         node.getParentNode().removeChild(node);
      } else {
         node.setTextContent(s);
      }

   }

   /**
    * The default is the index itself, so a missing key gives the identity mapping 0, 1, 2 that
    * isInverted and resetAll treat as unchanged.
    */
   public final int getColorMapping(int index) {
      String name = COLOR_NAMES[index];
      return this.getInt(index, "photomate:ColorMapping" + name);
   }

   public abstract boolean loadMask();

   /**
    * Written with type 0, so a newly created key goes into the photomate description.
    */
   public final void setColorMapping(int index, int value) {
      String name = COLOR_NAMES[index];
      this.setIntegerValue(0, value, "photomate:ColorMapping" + name);
   }

   /**
    * Turns the curve points stored in the document into per-channel lookup tables through
    * CurveFilter.
    */
   @Override
   public final float[][] getCurves(boolean inSwing) {
      CurvePoint[][] strokes = this.getStrokes();
      return (new CurveFilter(strokes)).toLookupTables(inSwing);
   }

   public abstract boolean isHighQualityMode();

   /**
    * Reads crs:Whites with default 0.
    */
   @Override
   public final int getFeather() {
      return this.getInt(0, "crs:Whites");
   }

   /**
    * Writes photomate:Structure, creating it with type 1 when missing.
    */
   @Override
   public final void setFeather(int feather) {
      this.setIntegerValue(1, feather, "photomate:Structure");
   }

   /**
    * Replaces every child of dc:<name> with one rdf:Alt holding a single rdf:li tagged
    * xml:lang="x-default", which is the shape getDublinCoreDefault looks for. Errors are printed
    * and swallowed, and lastEdit is not touched.
    */
   public final void setDublinCoreText(String name, String value) {
      try {
         this.ensureDocument();
         Node node = this.findOrCreateNode(2, "dc:".concat(name));

         while(node.hasChildNodes()) {
            node.removeChild(node.getFirstChild());
         }

         Node rdfAlt = this.document.createElement("rdf:Alt");
         Node rdfLi = this.document.createElement("rdf:li");
         // The attribute is created on its own and attached through setNamedItem, so its text must
         // be set before it is placed.
         Node xmlLang = this.document.createAttribute("xml:lang");
         xmlLang.setTextContent("x-default");
         rdfLi.getAttributes().setNamedItem(xmlLang);
         rdfLi.setTextContent(value);
         rdfAlt.appendChild(rdfLi);
         node.appendChild(rdfAlt);
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * The default depends on the mode, 50 in high-quality mode and 0 otherwise; resetAll writes the
    * same pair and isInverted accepts either as unchanged.
    */
   public final int getColorNoiseReduction() {
      return this.getInt(this.isHighQualityMode()? 50 : 0, "crs:ColorNoiseReduction");
   }

   /**
    * With clear set, removes all children of dc:subject before adding anything. Each non-null call
    * appends one new rdf:Bag, so calls without clear pile up bags, which getSubjects merges and
    * de-duplicates.
    */
   public final void setSubjects(List newSubjects, boolean clear) {
      try {
         this.ensureDocument();
         Node dublinCoreNode = this.findOrCreateNode(2, "dc:subject");
         if(clear) {
            while(dublinCoreNode.hasChildNodes()) {
               dublinCoreNode.removeChild(dublinCoreNode.getFirstChild());
            }

            this.subjectsCleared = true;
         }

         if(newSubjects == null) {
            // A null list stops here, before subjectsSet is set; with clear this leaves dc:subject
            // empty.
            return;
         }

         Node rdfBagNode = this.document.createElement("rdf:Bag");
         Iterator iterator = newSubjects.iterator();

         while(iterator.hasNext()) {
            // A non-String element throws ClassCastException, which is printed; the partly built
            // bag is then never attached.
            String tag = (String)iterator.next();
            Node rdfLiNode = this.document.createElement("rdf:li");
            rdfLiNode.setTextContent(tag);
            rdfBagNode.appendChild(rdfLiNode);
         }

         dublinCoreNode.appendChild(rdfBagNode);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      this.subjectsSet = true;
   }

   /**
    * Reads crs:SaturationAdjustment<Hue> for all eight hues, treating unreadable values as 0. It
    * returns null when all eight are zero, so null means no change; for example only Red = "+15"
    * gives {15,0,0,0,0,0,0,0}.
    */
   public final int[] getSaturationAdjustments() {
      int[] adjustments = new int[8];
      int score = 0;
      int count = 0;

      for(int i = 0; i < 8; ++i) {
         String name = HUE_NAMES[i];

         try {
            String value = this.findNode("crs:SaturationAdjustment" + name, (Node)null).getTextContent();
            if(value.startsWith("+")) {
               value = value.substring(1);
            }

            adjustments[count] = Integer.parseInt(value);
         } catch (Exception e) {
            adjustments[count] = 0;
         }

         score += adjustments[count] != 0?1:0;
         ++count;
      }

      if(score == 0) {
         return null;
      } else {
         return adjustments;
      }
   }

   /**
    * Stored in the photomate namespace; getLuminanceMode reads it back with the subclass default.
    */
   public final void setLuminanceMode(int value) {
      this.setIntegerValue(0, value, "photomate:LuminanceMode");
   }

   /**
    * Reads crs:ShadowsV2 with default 0.
    */
   @Override
   public final int getDensity() {
      return this.getInt(0, "crs:ShadowsV2");
   }

   /**
    * Stores 1 or 0 under photomate:<name>Enabled; isEnabled(String) treats a missing flag as
    * enabled.
    */
   public final void setEnabledFlag(String name, boolean enabled) {
      this.setBooleanValue("photomate:" + name + "Enabled", enabled, 0);
   }

   /**
    * Needs the document to be loaded already, because it calls findOrCreateNode without
    * ensureDocument. Null removes the points and types nodes, creating them first when absent, and
    * leaves lastEdit alone. Otherwise it joins the values with ";", so {1.5f, 2.0f} is stored as
    * "1.5;2.0"; the types node is created but not written.
    */
   public final void setRedEyePoints(float[] points) {
      Node pointsNode = this.findOrCreateNode(0, "photomate:RedEyePoints");
      Node typesNode = this.findOrCreateNode(0, "photomate:RedEyeTypes");
      String text = "";

      if(points == null) {
         try {
            setOrRemoveText("", pointsNode);
            setOrRemoveText("", typesNode);
         } catch (Throwable e) {
            ;
         }
         return;
      }

      for(int i = 0; i < points.length; ++i) {
         if(i > 0) {
            text = text + ";";
         }

         text = (new StringBuilder(String.valueOf(text))).append(points[i]).toString();
      }

      pointsNode.setTextContent(text);
      this.lastEdit = new XmpLabels(1, 11, (String)null);
   }

   /**
    * Reads crs:HighlightsV2 with default 0.
    */
   @Override
   public final int getRadius() {
      return this.getInt(0, "crs:HighlightsV2");
   }

   /**
    * Only positive values get an explicit sign: 5 becomes "+5", 0 becomes "0", and -3 becomes
    * "-3". getInt strips the "+" again. The tag matters only when the node must be created.
    */
   public final void setIntegerValue(int tag, int value, String name) {
      this.ensureDocument();
      String text = (value > 0?"+":"") + value;
      this.findOrCreateNode(tag, name).setTextContent(text);
      this.lastEdit = new XmpLabels(null, name, value);
   }

   /**
    * Reads crs:Exposure as a float with default 0.
    */
   @Override
   public final float getAmount() {
      return this.getFloat("crs:Exposure", 0.0F);
   }

   /**
    * Same sign rule as setIntegerValue, using Java's float text form, so 1.0f is stored as "+1.0".
    */
   public final void setFloatValue(String name, int tag, float value) {
      this.ensureDocument();
      String text = (value > 0.0F?"+":"") + value;
      this.findOrCreateNode(tag, name).setTextContent(text);
      this.lastEdit = new XmpLabels(null, name, value);
   }

   /**
    * Scans the grandchildren of dc:<name> for the first rdf:li whose xml:lang is x-default. An
    * rdf:li without xml:lang throws inside the loop, which ends the search with "", as does a
    * missing node.
    */
   public final String getDublinCoreDefault(String name) {
      try {
         Node node = this.findNode("dc:".concat(name), (Node)null);

         for(int i = 0; i < node.getChildNodes().getLength(); ++i) {
            NodeList nodes = node.getChildNodes().item(i).getChildNodes();
            int n = nodes.getLength();

            for(int j = 0; j < n; ++j) {
               if(nodes.item(j).getNodeName().trim().equals("rdf:li") && nodes.item(j).getAttributes().getNamedItem("xml:lang").getTextContent().equals("x-default")) {
                  return nodes.item(j).getTextContent();
               }
            }
         }
      } catch (Throwable e) {
         ;
      }

      return "";
   }

   /**
    * Writes the text exactly as given, with no sign handling.
    */
   public final void setStringValue(String name, int tag, String value) {
      this.ensureDocument();
      this.findOrCreateNode(tag, name).setTextContent(value);
      this.lastEdit = new XmpLabels(null, name, value);
   }

   /**
    * Stored as "1" or "0"; lastEdit records 1.0 or 0.0.
    */
   public final void setBooleanValue(String name, boolean value, int tag) {
      this.ensureDocument();
      this.findOrCreateNode(tag, name).setTextContent("" + (value?1:0));
      this.lastEdit = new XmpLabels(null, name, value?1.0F:0.0F);
   }

   /**
    * Writes crs:Blacks.
    */
   @Override
   public final void setDensity(int density) {
      this.setIntegerValue(1, density, "crs:Blacks");
   }

   /**
    * Reads photomate:Structure with default 0.
    */
   @Override
   public final int getStrokeCount() {
      return this.getInt(0, "photomate:Structure");
   }

   /**
    * Writes crs:Clarity.
    */
   @Override
   public final void setStrokeCount(int structure) {
      this.setIntegerValue(1, structure, "crs:Clarity");
   }

   public final int getDehaze() {
      return this.getInt(0, "crs:Dehaze");
   }

   /**
    * Lookup errors are printed and treated as not found. The result may be an attribute found by
    * findNode or a new element appended to the description chosen by type; setTextContent works on
    * both.
    */
   public final Node findOrCreateNode(int type, String name) {
      Node node = null;

      try {
         node = this.findNode(name, (Node)null);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      if(node == null) {
         node = this.createDescriptionElement(name, false, type);
      }

      return (Node)node;
   }

   public abstract ArrayList readSubjects();

   /**
    * Starts from readSubjects unless subjectsCleared, then adds each rdf:li text found under any
    * child of dc:subject that is not already present. It returns null for an empty result or on
    * any exception, such as readSubjects returning null.
    */
   public final ArrayList getSubjects() {
      try {
         ArrayList dcSubjects = new ArrayList();
         if(!this.subjectsCleared) {
            dcSubjects = this.readSubjects();
         }

         Node node = this.findNode("dc:subject", (Node)null);

         for(int i = 0; node != null && i < node.getChildNodes().getLength(); ++i) {
            NodeList nodes = node.getChildNodes().item(i).getChildNodes();
            int n = nodes.getLength();

            for(int j = 0; j < n; ++j) {
               if(nodes.item(j).getNodeName().trim().equals("rdf:li")) {
                  String tag = nodes.item(j).getTextContent();
                  if(!dcSubjects.contains(tag)) {
                     dcSubjects.add(tag);
                  }
               }
            }
         }

         if(dcSubjects.size() >= 1) {
            return dcSubjects;
         }
      } catch (Throwable e) {
         ;
      }

      return null;
   }

   /**
    * Returns the xmp:Label text, or "" when the label is missing.
    */
   public final String getLabel() {
      try {
         String label = this.findNode("xmp:Label", (Node)null).getTextContent();
         if(label != null) {
            return label;
         }
      } catch (Exception e) {
         ;
      }

      return "";
   }

   /**
    * Finds the node named by path, steps into its first rdf:Seq child if there is one (otherwise
    * it scans the node's own children), and collects the rdf:li nodes. It returns null rather than
    * an empty list when there is no document, no node, or no items.
    */
   public final ArrayList findSequenceItems(String path) {
      if(this.document == null) {
         return null;
      } else {
         ArrayList items = new ArrayList();

         try {
            Node node = this.findNode(path, (Node)null);
            NodeList list = node.getChildNodes();

            int i;
            for(i = 0; i < list.getLength(); ++i) {
               if(list.item(i).getNodeName().equals("rdf:Seq")) {
                  list = list.item(i).getChildNodes();
                  break;
               }
            }

            for(i = 0; i < list.getLength(); ++i) {
               if(list.item(i).getNodeName().equals("rdf:li")) {
                  items.add(list.item(i));
               }
            }

            if(items.size() > 0) {
               return items;
            }
         } catch (Throwable e) {
            ;
         }

         return null;
      }
   }

   /**
    * Builds a new list on each call, in a fixed order starting with segmentation; the correction
    * objects themselves are shared with the fields.
    */
   public final ArrayList getAllCorrections() {
      ArrayList allList = new ArrayList();
      allList.addAll(this.segmentationCorrections);
      allList.addAll(this.gradientCorrections);
      allList.addAll(this.circularCorrections);
      allList.addAll(this.brushCorrections);
      allList.addAll(this.lassoCorrections);
      allList.addAll(this.thresholdCorrections);
      return allList;
   }

   public final int getLuminanceSmoothing() {
      return this.getInt(0, "crs:LuminanceSmoothing");
   }

   /**
    * The default comes from the subclass, so a missing key reads as that mode.
    */
   public final int getLuminanceMode() {
      return this.getInt(this.getDefaultLuminanceMode(), "photomate:LuminanceMode");
   }

   public abstract int getDefaultLuminanceMode();

   /**
    * Picks a prefix and URI by namespaceType: 1 and 5 both give crs with different URIs, 2 gives
    * dc, 3 xmp, 4 tiff, 7 exif, and 0 or any other value gives photomate. It then finds the first
    * rdf:Description carrying that xmlns attribute, matching on the attribute name only, so types
    * 1 and 5 share any xmlns:crs description.
    */
   public final Element createDescriptionElement(String tagName, boolean discard, int namespaceType) {
      String[] namespace = new String[]{"xmlns:photomate", "http://editor.example/xmp"};
      if(namespaceType == 1) {
         namespace = new String[]{"xmlns:crs", "http://editor.example/xmp"};
      } else if(namespaceType == 5) {
         namespace = new String[]{"xmlns:crs", "http://ns.adobe.com/camera-raw-settings/1.0/"};
      } else if(namespaceType == 3) {
         namespace = new String[]{"xmlns:xmp", "http://ns.adobe.com/xap/1.0/"};
      } else if(namespaceType == 2) {
         namespace = new String[]{"xmlns:dc", "http://purl.org/dc/elements/1.1/"};
      } else if(namespaceType == 4) {
         namespace = new String[]{"xmlns:tiff", "http://ns.adobe.com/tiff/1.0/"};
      } else if(namespaceType == 7) {
         namespace = new String[]{"xmlns:exif", "http://ns.adobe.com/exif/1.0/"};
      }

      // Created before the discard test, so discard=true returns this detached element without
      // changing the tree.
      Element discarded = this.document.createElement(tagName);
      NodeList nodes = this.document.getElementsByTagName("rdf:Description");
      Element description = null;

      int i;
      for(i = 0; i < nodes.getLength(); ++i) {
         Node node = nodes.item(i);
         NamedNodeMap map = node.getAttributes();
         if(map != null && map.getNamedItem(namespace[0]) != null) {
            description = (Element)node;
            break;
         }
      }

      if(discard) {
         return discarded;
      } else {
         if(description == null) {
            Document doc = this.document;
            // Only the dc description gets an rdf:about attribute.
            if(namespaceType == 2) {
               description = doc.createElementNS("", "rdf:Description");
               description.setAttribute("rdf:about", "");
            } else {
               description = doc.createElementNS("", "rdf:Description");
            }

            description.setAttribute(namespace[0], namespace[1]);

            try {
               // Puts the new description beside the first existing rdf:Description; if there is
               // none, item(0) is null and the catch attaches it to the document's first child
               // instead.
               this.document.getElementsByTagName("rdf:Description").item(0).getParentNode().appendChild(description);
            } catch (Throwable e) {
               this.document.getFirstChild().appendChild(description);
               e.printStackTrace();
            }
         }

         description.appendChild(discarded);
         return discarded;
      }
   }

   /**
    * Missing nodes and unparsable text both give the default; "+0.35" reads as 0.35.
    */
   public final float getFloat(String name, float defaultFloat) {
      try {
         String text = this.findNode(name, (Node)null).getTextContent();
         if(text.startsWith("+")) {
            text = text.substring(1);
         }

         return Float.parseFloat(text);
      } catch (Exception e) {
         return defaultFloat;
      }
   }

   /**
    * Integer parsing only, so stored text such as "1.5" falls back to the default.
    */
   public final int getInt(int defInt, String name) {
      try {
         String text = this.findNode(name, (Node)null).getTextContent();
         if(text.startsWith("+")) {
            text = text.substring(1);
         }

         return Integer.parseInt(text);
      } catch (Exception e) {
         return defInt;
      }
   }

   /**
    * Returns the raw text, or "" when the node is missing or there is no document.
    */
   public final String getText(String name) {
      try {
         String text = this.findNode(name, (Node)null).getTextContent();
         return text;
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Writes crs:Whites.
    */
   @Override
   public final void setSoftness(int softness) {
      this.setIntegerValue(1, softness, "crs:Whites");
   }

   /**
    * Only in high-quality mode does it cast this to XmpSidecar, so such instances must be of that
    * type or a ClassCastException follows. loadMask is called before lensProfile is read.
    */
   public final boolean isLensProfileEnabled() {
      if(this.isHighQualityMode()) {
         XmpSidecar sidecar = (XmpSidecar)this;
         sidecar.loadMask();
         if(sidecar.lensProfile != null) {
            sidecar.loadMask();
            sidecar.loadMask();
            if(sidecar.lensProfile.profile.preferred) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A missing flag reads as 1, so features count as enabled until explicitly turned off.
    */
   public final boolean isEnabled(String name) {
      return this.getInt(1, "photomate:" + name + "Enabled") == 1;
   }

   /**
    * Deep-imports either the correction's cloned parent (when collection is null) or its own node.
    * Because loadCorrections reads only rdf:Description children of rdf:li items, the imported
    * node must be an rdf:li wrapping the description to be picked up.
    */
   public final LocalCorrection addCorrection(LocalCorrection correction, ArrayList collection) {
      Node descriptionNode = this.document.importNode(collection == null?correction.cloneParentNode():correction.node, true);
      String tag = correction.getTag();
      ArrayList corrections = this.findSequenceItems(tag);
      Node parent = corrections == null?null:(Node)corrections.get(0);
      // An existing sequence takes the node as a sibling of its first rdf:li; otherwise a new tag
      // element with a fresh rdf:Seq is created in the type-1 description.
      if(parent != null) {
         parent.getParentNode().appendChild(descriptionNode);
         // With no collection every list is reloaded and null is returned; otherwise only the
         // given list is reloaded and its last entry, the newly added one, is returned.
         if(collection == null) {
            this.refreshCorrections();
            this.lastEdit = new XmpLabels(2, tag);
            return null;
         }
         this.loadCorrections(tag, collection);
         this.lastEdit = new XmpLabels(2, tag);
         return (LocalCorrection)collection.get(collection.size() - 1);
      } else {
         Node correctionsNode = this.findOrCreateNode(1, tag);
         Node rdfSeq = this.document.createElement("rdf:Seq");
         rdfSeq.appendChild(descriptionNode);
         correctionsNode.appendChild(rdfSeq);
         this.lastEdit = new XmpLabels(2, tag);
         if(collection == null) {
            this.refreshCorrections();
            return null;
         } else {
            this.loadCorrections(tag, collection);
            return (LocalCorrection)collection.get(collection.size() - 1);
         }
      }
   }

   /**
    * Defaults to 3 when the key is missing.
    */
   public final int getProcessVersion() {
      return this.getInt(3, "photomate:ProcessVersion");
   }

   @Override
   public final int getSoftness() {
      return this.getInt(0, "crs:Clarity");
   }

   /**
    * Parsed as a double and truncated, so "4.0" gives 4 and "-1" gives -1; missing or unparsable
    * text gives 0.
    */
   public final int getRating() {
      try {
         double rating = Double.parseDouble(this.findNode("xmp:Rating", (Node)null).getTextContent());
         return (int)rating;
      } catch (Exception e) {
         return 0;
      }
   }

   public abstract void setDocument(Document document);

   public abstract void loadDocument(boolean refresh);

   /**
    * Intentionally does nothing; the inverted state is derived in isInverted.
    */
   @Override
   public final void setInverted(boolean inverted) {
   }

   /**
    * Creates an empty points node as a side effect when it is absent. Empty text splits to one
    * entry, so it returns null; "1;2;3;4" gives four floats. Any parse error, or a missing
    * document, also gives null.
    */
   public final float[] getRedEyePoints() {
      try {
         Node node = this.findOrCreateNode(0, "photomate:RedEyePoints");
         String[] pointStrings = node.getTextContent().split(";");
         if(pointStrings.length < 2) {
            return null;
         } else {
            float[] coordinates = new float[pointStrings.length];

            for(int i = 0; i < pointStrings.length; ++i) {
               coordinates[i] = Float.parseFloat(pointStrings[i]);
            }

            return coordinates;
         }
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * True as soon as any setting leaves its neutral value: a non-identity color mapping, an offset
    * other than 0 or 25, noise reduction other than 50 or 0, any corrections, red-eye points, lens
    * edits, hue tables, or a modified crop. The cast at the end requires an XmpSidecar; earlier
    * hits short-circuit before it is reached.
    */
   @Override
   public final boolean isInverted() {
      return hasAnyAdjustment(this) || this.getColorMapping(0) != 0 || this.getColorMapping(1) != 1 || this.getColorMapping(2) != 2 || (this.getOffset() != 0 && this.getOffset() != 25) || this.getSplitToningShadowSaturation() != 0 || this.getSplitToningHighlightSaturation() != 0 || this.hasCorrections() || this.getColorNoiseReduction() != 50 && this.getColorNoiseReduction() != 0 || this.getLuminanceSmoothing() != 0 || this.getInt(0, "crs:GrainAmount") != 0 || this.getInt(0, "photomate:InvertColors") == 1 || this.getRedEyePoints() != null || this.getDehaze() != 0 || this.hasLensCorrection() || this.getLuminanceAdjustments() != null || this.getSaturationAdjustments() != null || this.getHueAdjustments() != null || this.hasMaskEdits() || ((XmpSidecar)this).crop.isModified();
   }

   public abstract boolean hasMaskEdits();

   /**
    * 25 in high-quality mode and 0 otherwise; getOffset uses it as its default and resetAll writes
    * the same value through setSpacing.
    */
   public final int getSharpnessBase() {
      return this.isHighQualityMode()?25:0;
   }

   /**
    * Writes crs:Contrast.
    */
   @Override
   public final void setHardness(int contrast) {
      this.setIntegerValue(1, contrast, "crs:Contrast");
   }

   public final int getSplitToningHighlightSaturation() {
      return this.getInt(0, "crs:SplitToningHighlightSaturation");
   }

   /**
    * Loads lazily, only when no document is set; an existing document is never reloaded here.
    */
   public final void ensureDocument() {
      if(this.document == null) {
         this.loadDocument(false);
      }

   }

   public final int getSplitToningShadowSaturation() {
      return this.getInt(0, "crs:SplitToningShadowSaturation");
   }

   /**
    * Writes crs:ShadowsV2.
    */
   @Override
   public final void setTolerance(int shadows) {
      this.setIntegerValue(1, shadows, "crs:ShadowsV2");
   }

   /**
    * Reads crs:Saturation with default 0.
    */
   @Override
   public final int getHardness() {
      return this.getInt(0, "crs:Saturation");
   }

   /**
    * True if any manual distortion, vignette, chromatic or perspective value is nonzero, or if
    * perspective scale differs from 100, which is also its default. Values are read as ints, so
    * fractional text counts as the default.
    */
   public final boolean hasLensCorrection() {
      return this.getInt(0, "crs:LensManualDistortionAmount") != 0 || this.getInt(0, "crs:VignetteAmount") != 0 || this.getInt(0, "crs:LensManualChromaticBlue") != 0 || this.getInt(0, "crs:LensManualChromaticRed") != 0 || this.getInt(0, "crs:PerspectiveHorizontal") != 0 || this.getInt(0, "crs:PerspectiveVertical") != 0 || this.getInt(100, "crs:PerspectiveScale") != 100;
   }

   /**
    * Writes crs:Sharpness, the key getOffset reads.
    */
   @Override
   public final void setSpacing(int spacing) {
      this.setIntegerValue(1, spacing, "crs:Sharpness");
   }

   /**
    * Hands the current document back to the subclass through setDocument before serializing, then
    * serializes only its first child; it returns null on failure.
    */
   public final String toXmlString() {
      this.setDocument(this.document);

      try {
         return serializeNode(this.document.getFirstChild());
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * With no parent, the first element anywhere with that tag wins. Otherwise it searches
    * depth-first from the document, checking each child's attributes before descending, so values
    * stored as rdf:Description attributes are found too. With no document the recursive step
    * throws NullPointerException, which most callers catch.
    */
   public final Node findNode(String name, Node parent) {
      if(parent == null) {
         try {
            Node elements = this.document.getElementsByTagName(name).item(0);
            if(elements != null) {
               return elements;
            }
         } catch (Throwable e) {
            ;
         }

         parent = this.document;
      }

      NodeList children = parent.getChildNodes();

      for(int i = 0; i < children.getLength(); ++i) {
         Node child = children.item(i);
         NamedNodeMap attributes = child.getAttributes();
         Node attribute = attributes == null?null:attributes.getNamedItem(name);
         if(attribute != null) {
            return attribute;
         }

         Node node = this.findNode(name, child);
         if(node != null) {
            return node;
         }
      }

      return null;
   }

   /**
    * Rebuilds the combined list on each call just to test its size.
    */
   public final boolean hasCorrections() {
      return this.getAllCorrections().size() > 0;
   }

   /**
    * Same scheme as getSaturationAdjustments for crs:HueAdjustment<Hue>; null means all eight are
    * zero.
    */
   public final int[] getHueAdjustments() {
      int[] adjustments = new int[8];
      int score = 0;
      int count = 0;

      for(int i = 0; i < 8; ++i) {
         String name = HUE_NAMES[i];

         try {
            String value = this.findNode("crs:HueAdjustment" + name, (Node)null).getTextContent();
            if(value.startsWith("+")) {
               value = value.substring(1);
            }

            adjustments[count] = Integer.parseInt(value);
         } catch (Exception e) {
            adjustments[count] = 0;
         }

         score += adjustments[count] != 0?1:0;
         ++count;
      }

      if(score == 0) {
         return null;
      } else {
         return adjustments;
      }
   }

   /**
    * Reads crs:Vibrance with default 0.
    */
   @Override
   public final int getSpacing() {
      return this.getInt(0, "crs:Vibrance");
   }

   /**
    * Each channel is read from photomate:Curves<channel> as "x;y" pairs, so "0;0;255;255" gives
    * points (0,0) and (255,255). A channel with fewer than two values stays null. An odd count
    * overruns values[i + 1], and that or any parse error makes the whole result null.
    */
   @Override
   public final CurvePoint[][] getStrokes() {
      CurvePoint[][] strokes = new CurvePoint[5][];

      try {
         for(int channel = 0; channel < 5; ++channel) {
            Node node = this.findOrCreateNode(0, "photomate:Curves" + CURVE_CHANNELS[channel]);
            String text = node.getTextContent();
            String[] values = text.split(";");
            if(values.length >= 2) {
               strokes[channel] = new CurvePoint[values.length / 2];
               int i = 0;

               while(i < values.length) {
                  strokes[channel][i / 2] = new CurvePoint(Float.parseFloat(values[i]), Float.parseFloat(values[i + 1]));
                  i += 2;
               }
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }

      return strokes;
   }

   /**
    * Writes crs:HighlightsV2.
    */
   @Override
   public final void setTool(int highlights) {
      this.setIntegerValue(1, highlights, "crs:HighlightsV2");
   }

   /**
    * True when at least one channel has points. getStrokes is parsed a second time for the scan,
    * and a parse failure counts as not visible.
    */
   @Override
   public final boolean isVisible() {
      if(this.getStrokes() == null) {
         return false;
      } else {
         CurvePoint[][] allStrokes = this.getStrokes();
         int length = allStrokes.length;

         for(int index = 0; index < length; ++index) {
            CurvePoint[] strokes = allStrokes[index];
            if(strokes != null) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Null clears all five curves. Otherwise each row overwrites its channel, rows past the array
    * length leave their channels untouched, and more than five rows overrun CURVE_CHANNELS.
    */
   @Override
   public final void setStrokes(CurvePoint[][] strokes) {
      this.ensureDocument();
      if(strokes == null) {
         this.resetCurves();
      } else {
         for(int i = 0; i < strokes.length; ++i) {
            Node node = this.findOrCreateNode(0, "photomate:Curves" + CURVE_CHANNELS[i]);
            String s = CurvePoint.pointsToString(strokes[i]);
            node.setTextContent(s);
         }

         this.lastEdit = new XmpLabels(1, 10, (String)null);
      }
   }

   /**
    * Writes crs:Vibrance.
    */
   @Override
   public final void setOffset(int structureAmount) {
      this.setIntegerValue(1, structureAmount, "crs:Vibrance");
   }

   /**
    * Reloads every list from the document. The key strings must match those in loadCorrections and
    * removeAllCorrections exactly, or a list silently stays empty.
    */
   public final void refreshCorrections() {
      this.loadCorrections("crs:GradientBasedCorrections", this.gradientCorrections);
      this.loadCorrections("crs:CircularGradientBasedCorrections", this.circularCorrections);
      this.loadCorrections("crs:BrushBasedCorrections", this.brushCorrections);
      this.loadCorrections("crs:LassoBasedCorrections", this.lassoCorrections);
      this.loadCorrections("crs:SegmentationBasedCorrections", this.segmentationCorrections);
      this.loadCorrections("crs:ThresoldBasedCorrections", this.thresholdCorrections);
   }

   /**
    * Reads crs:Sharpness, defaulting to the mode-dependent base.
    */
   @Override
   public final int getOffset() {
      return this.getInt(this.getSharpnessBase(), "crs:Sharpness");
   }

   /**
    * Clears the list first, so a missing sequence leaves it empty. Each rdf:Description inside
    * each rdf:li becomes a correction whose class is chosen by path; an unrecognised path adds
    * nothing.
    */
   public final void loadCorrections(String path, ArrayList corrections) {
      corrections.clear();
      ArrayList items = this.findSequenceItems(path);
      if(items != null) {
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            Node node = (Node)iterator.next();
            if(node == null) {
               continue;
            }

            NodeList children = node.getChildNodes();
            if(children == null) {
               return;
            }

            for(int i = 0; i < children.getLength(); ++i) {
               Node child = children.item(i);
               if(child.getNodeName().equals("rdf:Description")) {
                  if(path.equals("crs:GradientBasedCorrections")) {
                     corrections.add(new GradientCorrection(this, child));
                  } else if(path.equals("crs:CircularGradientBasedCorrections")) {
                     corrections.add(new CircularGradientCorrection(this, child));
                  } else if(path.equals("crs:BrushBasedCorrections")) {
                     NamedNodeMap attributes = child.getAttributes();
                     Node layerKind = attributes == null?null:attributes.getNamedItem("photomate:LayerKind");
                     Object correction;
                     // Brush entries whose photomate:LayerKind attribute is "Clone" become clone
                     // corrections; all other brush entries become plain brush corrections.
                     if(layerKind != null && "Clone".equals(layerKind.getNodeValue())) {
                        correction = new CloneCorrection(this, child);
                     } else {
                        correction = new BrushCorrection(this, child);
                     }

                     corrections.add(correction);
                  } else if(path.equals("crs:LassoBasedCorrections")) {
                     corrections.add(new LassoCorrection(this, child));
                  } else if(path.equals("crs:SegmentationBasedCorrections")) {
                     // The extra argument depends on the current size of segmentationCorrections.
                     // With entries A, B, C loaded into that list, A gets null (size 0), B gets A
                     // (size 1) and C gets null (size 2).
                     corrections.add(new SegmentationCorrection(this, child, this.segmentationCorrections.size() == 1?(SegmentationCorrection)this.segmentationCorrections.get(0):null));
                  } else if(path.equals("crs:ThresoldBasedCorrections")) {
                     corrections.add(new ThresholdCorrection(this, child));
                  }
               }
            }
         }
      }

   }

   /**
    * Writes crs:Exposure as a signed float, the key getAmount reads.
    */
   @Override
   public final void setStrength(float amount) {
      this.setFloatValue("crs:Exposure", 1, amount);
   }

   /**
    * Detaches the first match. An attribute has no parent node in DOM, so it is emptied instead of
    * removed. A missing node is ignored.
    */
   public final void removeNode(String name) {
      try {
         setOrRemoveText("", this.findNode(name, (Node)null));
      } catch (Throwable e) {
         ;
      }

   }

   /**
    * Reads crs:Contrast with default 0.
    */
   @Override
   public final int getTolerance() {
      return this.getInt(0, "crs:Contrast");
   }

   /**
    * Returns false regardless of the document.
    */
   @Override
   public final boolean isEnabled() {
      return false;
   }

   public abstract boolean setLensProfileName(String name);

   /**
    * Zeroes the basic tone, presence and split-toning keys through the mapped setters. Each write
    * replaces lastEdit, so it ends on the split-toning highlight saturation.
    */
   public final void resetBasics() {
      this.setIntegerValue(1, 0, "crs:Brightness");
      this.setHardness(0);
      this.setStrength(0.0F);
      this.setStrokeCount(0);
      this.setFeather(0);
      this.setAngle(0);
      this.setIntegerValue(1, 0, "crs:LuminanceSmoothing");
      this.setTolerance(0);
      this.setDensity(0);
      this.setSoftness(0);
      this.setOffset(0);
      this.setTool(0);
      this.setIntegerValue(1, 0, "crs:SplitToningShadowHue");
      this.setIntegerValue(1, 0, "crs:SplitToningShadowSaturation");
      this.setIntegerValue(1, 0, "crs:SplitToningBalance");
      this.setIntegerValue(1, 0, "crs:SplitToningHighlightHue");
      this.setIntegerValue(1, 0, "crs:SplitToningHighlightSaturation");
   }

   /**
    * Same scheme as the other hue tables, for crs:LuminanceAdjustment<Hue>.
    */
   public final int[] getLuminanceAdjustments() {
      int[] adjustments = new int[8];
      int score = 0;
      int count = 0;

      for(int i = 0; i < 8; ++i) {
         String name = HUE_NAMES[i];

         try {
            String value = this.findNode("crs:LuminanceAdjustment" + name, (Node)null).getTextContent();
            if(value.startsWith("+")) {
               value = value.substring(1);
            }

            adjustments[count] = Integer.parseInt(value);
         } catch (Exception e) {
            adjustments[count] = 0;
         }

         score += adjustments[count] != 0?1:0;
         ++count;
      }

      if(score == 0) {
         return null;
      } else {
         return adjustments;
      }
   }

   /**
    * Each curve node is created if missing and then detached, so afterwards every channel reads as
    * null from getStrokes.
    */
   public final void resetCurves() {
      for(int i = 0; i < 5; ++i) {
         try {
            setOrRemoveText("", this.findOrCreateNode(0, "photomate:Curves" + CURVE_CHANNELS[i]));
         } catch (Throwable e) {
            ;
         }
      }

      this.lastEdit = new XmpLabels(4, 1, (String)null);
   }

   /**
    * Reads crs:Blacks with default 0.
    */
   @Override
   public final int getAngle() {
      return this.getInt(0, "crs:Blacks");
   }

   /**
    * The lens profile name is cleared before isLensProfileEnabled is read, so the stored enable
    * flag reflects the state after the name is reset. lastEdit ends on the last color-mapping
    * write, because clearing the red-eye points does not set it.
    */
   public final void resetAll() {
      this.resetBasics();
      this.setIntegerValue(1, 0, "crs:VignetteAmount");
      this.setIntegerValue(1, 50, "crs:VignetteMidpoint");
      this.setIntegerValue(1, 0, "crs:LensManualDistortionAmount");
      this.setLensProfileName("");
      this.setIntegerValue(1, this.isLensProfileEnabled()?1:0, "crs:LensProfileEnable");
      this.setIntegerValue(0, 0, "photomate:AutomaticChromaticAberrationCorrection");
      this.setIntegerValue(1, 100, "crs:LensProfileDistortionScale");
      this.setIntegerValue(1, 100, "crs:LensProfileChromaticAberrationScale");
      this.setIntegerValue(1, 100, "crs:LensProfileVignettingScale");
      this.setIntegerValue(1, 0, "crs:LensManualChromaticRed");
      this.setIntegerValue(1, 0, "crs:LensManualChromaticBlue");
      this.setIntegerValue(1, 100, "crs:PerspectiveScale");
      this.setIntegerValue(1, 0, "crs:PerspectiveHorizontal");
      this.setIntegerValue(1, 0, "crs:PerspectiveVertical");
      if(this.isHighQualityMode()) {
         this.setIntegerValue(1, 50, "crs:ColorNoiseReduction");
         // 25 matches getSharpnessBase, so getOffset then reads the same value as an unset key
         // would.
         this.setSpacing(25);
      } else {
         this.setIntegerValue(1, 0, "crs:ColorNoiseReduction");
         this.setSpacing(0);
      }

      this.setLuminanceMode(this.getDefaultLuminanceMode());
      this.setFloatValue("crs:SharpenRadius", 1, 1.0F);
      this.setIntegerValue(1, 0, "crs:GrainAmount");
      this.setIntegerValue(1, 25, "crs:GrainSize");
      this.setIntegerValue(1, 0, "crs:Dehaze");
      this.setBooleanValue("photomate:InvertColors", false, 0);

      for(int i = 0; i < 3; ++i) {
         this.setColorMapping(i, i);
      }

      this.setRedEyePoints((float[])null);
   }

   /**
    * Writes crs:Saturation, the key getHardness reads.
    */
   @Override
   public final void setAngle(int saturation) {
      this.setIntegerValue(1, saturation, "crs:Saturation");
   }

   /**
    * Detaches each correction container, then reloads the lists so no in-memory correction points
    * at a detached node; only the first node with each name is removed.
    */
   public final void removeAllCorrections() {
      this.removeNode("crs:GradientBasedCorrections");
      this.removeNode("crs:CircularGradientBasedCorrections");
      this.removeNode("crs:BrushBasedCorrections");
      this.removeNode("crs:LassoBasedCorrections");
      this.removeNode("crs:SegmentationBasedCorrections");
      this.removeNode("crs:ThresoldBasedCorrections");
      this.refreshCorrections();
   }
}
