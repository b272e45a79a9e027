/*
 * Dialog button handler whose untyped fields are cast according to kind. Kind 0 stores the chosen
 * template sections as preferences and passes a template built from the current sidecar to a
 * callback. Every other kind cancels the dialog, saves the selected items as search keywords and
 * hands two trimmed texts and the items to a callback.
 */
package app.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.c9_2;
import com.elrelia.component.persistence.PhotoDatabase;

import app.crop.XmpTemplate;
import app.crop.XmpSidecar;
import dialogs.EventBuilder;

import java.util.ArrayList;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final Object source;
	public final Object input;
	public final Object inputs;
	public final Object callback;
	public final Context context;
	/**
	 * Selects the branch in onClick, and with it the types that source, input, inputs and callback
	 * must have.
	 */
	public final int kind;

	public DialogClickListener(final Context context, final Object source,
			final Object input, final Object inputs, final Object callback,
			final int kind) {
		this.kind = kind;
		this.context = context;
		this.source = source;
		this.input = input;
		this.inputs = inputs;
		this.callback = callback;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (kind) {
			case 0: {
				final XmpSidecar current = (XmpSidecar) source;
				final XmpTemplate result = new XmpTemplate(context, null, current.toXmlString());
				final SharedPreferences sharedPreferences = (SharedPreferences) input;
				final CheckBox[] checkBoxes = (CheckBox[]) inputs; 
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				// Needs at least 11 check boxes and 11 section names; index always equals i, so
				// box i maps to section i.
				for (int i = 0, index = 0; i < 11; i++, index++) {
					final String key = XmpTemplate.sectionNames[i];
					final boolean b = checkBoxes[index].isChecked();
					editor.putBoolean("xmpTemplate" + key, b);
					result.setBooleanValue("photomate:Template" + key, b, 1);
				}
				editor.commit();
				((ViewHelper) callback).onTemplateSelected(result);
				}
				break;
			default: {
				dialog.cancel();
				// A database object is created before the static inserts below are called.
				new PhotoDatabase(context);
				final ArrayList<String> result = (ArrayList<String>) ((EventBuilder) source).selectedItems;
				for (final String s: result)
					PhotoDatabase.insertSearchKeyword(s);
				final String searchString = ((EditText) input).getEditableText().toString().trim();
				final String description = ((EditText) inputs).getEditableText().toString().trim();
				((c9_2) callback).a(searchString, description, result);
				}
			}
	}
}
