/*
 * Holds a layer's name and visibility flag as plain public fields.
 */
package com.elrelia.component.general;

/**
 * Layer information
 */
public class LayerInfo {
	
	public String name;
	public boolean visible;

}
