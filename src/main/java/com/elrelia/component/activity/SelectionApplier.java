/*
 * Applies a chosen XMP template to each selected image in the Develop screen except the one being
 * shown. Each sidecar is saved, and that image's bitmap is removed from the cache so a later load
 * does not reuse the old one.
 */
package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;
import app.gallery.ViewHelper;
import app.crop.XmpTemplate;
import app.crop.XmpSidecar;

public final class SelectionApplier extends ViewHelper {

	public final Develop develop;
	
	public SelectionApplier(Develop develop) {
		this.develop = develop;
	}
	
	@Override
	public void onTemplateSelected(XmpTemplate template) {
		for (int i = 0; i < develop.selection.selected.length; i++) {
			if (develop.selection.selected[i] && i != develop.selection.current) {
				// Apply template to that image
				ExtendedFile f = develop.getFile(i);
				XmpSidecar is = new XmpSidecar(develop.activity, f, false);
				template.applyTemplate(is);
				
				// Save file
				is.save();
				
				// Remove the image from the bitmap cache
				develop.invalidateBitmap(i, true);
			}
		}
	}	
}
