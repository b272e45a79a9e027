/*
 * Takes the text typed into the dialog's edit field as the new name of one place, stores that
 * place and then refreshes the gallery's places.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elrelia.component.persistence.LibraryKey;
import com.elrelia.component.persistence.PhotoDatabase;

/**
Saves the new name to a place and refreshes the places list.
 */
public final class RenameDialogClickListener implements DialogInterface.OnClickListener {
	public final Gallery gallery;
	public final LibraryKey[] items;
	public final int index;
	public final EditText input;

	public RenameDialogClickListener(final Gallery gallery_, final LibraryKey[] items_, final int index_, final EditText i) {
		gallery = gallery_;
		items = items_;
		index = index_;
		input = i;
	}

	@Override
	public final void onClick(final DialogInterface d, final int which) {
		// The name is read from the field at click time, and index must lie within items or this
		// throws.
		items[index].cachedName = input.getEditableText().toString();
		PhotoDatabase.insertFavoritePlace(items[index], false);

		// The list is refreshed only after the insert call returns.
		gallery.refreshPlaces();
	}
}
