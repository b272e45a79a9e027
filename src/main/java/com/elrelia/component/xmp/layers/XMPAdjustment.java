/*
 * Reads and writes the settings of one local adjustment kept in an XMP DOM subtree. Every getter
 * searches the subtree for a name and parses its text, falling back to 0, false or an empty
 * string. Setters create a missing element under the root node and report each change, with the
 * layer type, to the shared XMPSimpleInterface.
 */
package com.elrelia.component.xmp.layers;

import com.elrelia.component.xmp.XMPSimpleInterface;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to handle XMP Local Adjustments
 */
public abstract class XMPAdjustment implements XMPGenericAdjustments,XMPLocalAdjustments,XMPLuminanceSupport {

	protected XMPSimpleInterface xmp;
    protected Node node;

    public XMPAdjustment(XMPSimpleInterface xmp,Node node) {
        this.xmp=xmp;
        this.node = node;
    }

    /**
     * Depth-first search that checks the node's own name, then an attribute with that name, then
     * each child in order. The first match in document order wins, so a value may be stored either
     * as an element or as an attribute.
     */
    private Node findNode(String string,Node n) {
        NamedNodeMap nodeMap = n.getAttributes();
        if(n.getNodeName().equals(string)) return n;
        Node node = nodeMap!=null ? nodeMap.getNamedItem(string)  : null;
        if(node!=null) return node;
        NodeList children = n.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            node = findNode(string, children.item(i));
            if(node!=null) return node;
        }
        return null;
    }
    
    protected Node findNode(String string) {
    	return findNode(string, node);
    }
    
    protected Node findOrCreateNode(String string) {
    	return findOrCreateNode(string, Node.ELEMENT_NODE);
    }
    
    protected Node findOrCreateNode(String string, int type) {
    	Node node=findNode(string);
    	if(node==null) {
    		node= xmp.getNewNode(string, type, true);
    		// New elements go directly under the adjustment's root node, whatever depth an
    		// existing one would have had.
    		this.node.appendChild(node);
    	}
    	return node;
    }

    
	public Node getCopy() {
		// Deep-clones the parent of the adjustment node, not the node alone.
		return node.getParentNode().cloneNode(true);
	}

	/**
	 * Maps the concrete subclass to its container element name; any other subclass gets null.
	 */
	public String getLayerType() {
		
		if(this instanceof XMPGradientAdjustment) {
			return "crs:GradientBasedCorrections";
		}
		if(this instanceof XMPCircularAdjustment) {
			return "crs:CircularGradientBasedCorrections";
		}
		if(this instanceof XMPBrushAdjustment) {
			return "crs:BrushBasedCorrections";
		}
		if(this instanceof XMPLassoAdjustment) {
			return "crs:LassoBasedCorrections";
		}
		return null;
		
		
		
	}

	public Node getNode() {
		return node;
	}

	@Override
	public boolean hasChanges() {
		return XMPSimpleInterface.hasChanges(this);
		
	}

	
    protected boolean nodeValueBoolean(String string) {
    	
    	try {
    		String nodeValueString = nodeValueString(string);
			// The comparison ignores case, and a missing node reads as "", which gives false.
			return nodeValueString.equalsIgnoreCase("true");
		} catch (Exception e) {
			return false;
		}
    }

    protected float nodeValueFloat(String string) {
    	try {
			Node found = findNode(string); 
			String value = found.getTextContent();
			// Strips the leading "+" that the float setter writes, so "+0.25" parses as 0.25. A
			// missing or unparsable value gives 0.
			if(value.startsWith("+")) {
				value=value.substring(1);
			}
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0;
		}
	}

    protected int nodeValueInt(String string) {
    	// Truncates toward zero, so "+2.9" becomes 2.
    	return (int) nodeValueFloat(string);
    }

	protected String nodeValueString(String string) {
		try {
			Node found = findNode(string);
			String value = found.getTextContent();
			return value;
		} catch (Exception e) {
			return "";
		}
	}

	public void remove() {
	    try {	        
	        // A failed detach is only printed; the layer list is reparsed and the removal recorded
	        // either way.
	        node.getParentNode().removeChild(node);
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    xmp.parseAllLayers();	    
	    xmp.setlastRemove(this.getLayerType());
	}

	protected void setNodeValue(String nodeName, float value) {
		Node found = findOrCreateNode(nodeName);
		// Positive values get a "+" prefix. An int argument widens to float, so 50 is written as
		// "+50.0", while 0 gives "0.0" and -1 gives "-1.0".
		found.setTextContent((value>0 ? "+":"")+value);
		xmp.setlastChange(this.getLayerType(),nodeName,value);
		
	}

	protected void setNodeValue(String nodeName, String value) {
		Node found = findOrCreateNode(nodeName);
		found.setTextContent(value);
		xmp.setlastChange(this.getLayerType(),nodeName,value);
	}

	protected void setNodeValue(String nodeName, boolean value) {
		Node found = findOrCreateNode(nodeName);		
		found.setTextContent(value+"");
		xmp.setlastChange(this.getLayerType(),nodeName,value);
	}

}
