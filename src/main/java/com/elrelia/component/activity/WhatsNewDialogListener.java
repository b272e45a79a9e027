/*
 * Handles the what's-new dialog button. It notifies the gallery, saves whether the dialog should
 * appear again, and opens the release-notes page for the stored version in a viewer app.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

public final class WhatsNewDialogListener implements DialogInterface.OnClickListener {

	public final Gallery gallery;
	public final SharedPreferences preferences;
	public final CheckBox whatsNewCheckBox;
	public final String version;

	public WhatsNewDialogListener(Gallery gallery, SharedPreferences preferences, CheckBox whatsNewCheckBox, String version) {
		this.gallery = gallery;
		this.preferences = preferences;
		this.whatsNewCheckBox = whatsNewCheckBox;
		this.version = version;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		gallery.onWhatsNewDismissed();
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the inverse of the checkbox, so a checked box saves false and the dialog is no
		// longer shown.
		editor.putBoolean("showWhatsNew", whatsNewCheckBox.isChecked() ^ true);
		// commit writes the preference synchronously before another activity is started.
		editor.commit();
		// The version string is appended to the page address and opened with an ACTION_VIEW
		// intent.
		gallery.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example/whatsnew/R3/" + version)));
	}

}
