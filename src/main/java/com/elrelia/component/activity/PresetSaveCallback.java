/*
 * Takes a title, description and tag list and writes them into a new XmpSidecar built for the
 * source file. It then saves the sidecar and passes the same corrections to
 * PhotoDatabase.updateMetadata.
 */
package com.elrelia.component.activity;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.c9_2;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.persistence.PhotoDatabase;

import java.util.ArrayList;

public final class PresetSaveCallback extends c9_2 {
	public final QuickView quickView;
	public final ExtendedFile source;

	public PresetSaveCallback(final QuickView quickView_, final ExtendedFile source_) {
		super();

		quickView = quickView_;
		source = source_;
	}

	@Override
	public final void a(final String title, final String description, final ArrayList tags) {
		final XmpSidecar corrections = new XmpSidecar(quickView.activity, source, true);

		corrections.setDublinCoreText("title", title);
		// subjectsSet marks the metadata as set after each text change.
		corrections.subjectsSet = true;
		corrections.setDublinCoreText("description", description);
		corrections.subjectsSet = true;

		// Tags go in after both text fields, and the sidecar is saved before the database update,
		// so the database receives the already saved corrections.
		corrections.setSubjects(tags, true);
		corrections.save();

		/*
		 * Save to an internal database.
		 */
		PhotoDatabase.updateMetadata(source, corrections);
	}
}
