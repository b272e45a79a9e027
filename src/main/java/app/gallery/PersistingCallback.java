/*
 * Template callback that stores the chosen settings as a named XMP preset in the photo database.
 * The preset is filed under the index of the activity's parent reference, or under -1 when it has
 * none.
 */
package app.gallery;

import android.content.Context;

import com.elrelia.component.activity.PresetDialog;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.PreferenceRef;

import app.crop.XmpTemplate;

public final class PersistingCallback extends ViewHelper {
	public final PresetDialog activity;
	public final String name;

	public PersistingCallback(final PresetDialog activity, final String name) {
		this.activity = activity;
		this.name = name;
	}

	@Override
	public final void onTemplateSelected(final XmpTemplate settings) {
		final PreferenceRef ref = (PreferenceRef) activity.parent;
		final int index = (ref != null ? ref.index : -1);
		new PhotoDatabase((Context) activity.context);
		PhotoDatabase.insertXmpPreset(index, 0, name, settings.toXmlString());
	}
}
