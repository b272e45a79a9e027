/*
 * Pairs a Gallery with an int index in one object whose fields cannot be reassigned.
 */
package com.elrelia.component.activity;

public final class GalleryHolder {
	public final int index;
	public final Gallery gallery;
	
	public GalleryHolder(Gallery gallery, int index) {
		this.index = index;
		this.gallery = gallery;
	}
}
