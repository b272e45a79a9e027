/*
 * Plain holder pairing a package-private id with a public thumbnail string.
 */
package com.elrelia.component.persistence;

public class PictureObject {
	String id;
	public String thumb;
}
