/*
 * Contract for objects that can report an integer width and height.
 */
package com.elrelia.component.persistence;

public interface SizeInfo {

	public int getWidth();
	public int getHeight();

}
