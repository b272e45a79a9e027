/*
 * Switches an EXIF display between two views when a checkbox toggles, and remembers the choice.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class ExifShowAllListener implements CompoundButton.OnCheckedChangeListener {
	public final TextView titleView;

	public final View infoPanel;

	public final SharedPreferences prefs;

	public ExifShowAllListener(final TextView textView, final View view, final SharedPreferences defaultSharedPreferences) {
		titleView = textView;
		infoPanel = view;
		prefs = defaultSharedPreferences;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		titleView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		infoPanel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		prefs.edit().putBoolean("exifShowAll", isChecked).apply();
	}
}
