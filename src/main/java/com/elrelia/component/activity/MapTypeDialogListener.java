package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
Saves the user selected map type or closes the map.
 */
public final class MapTypeDialogListener implements DialogInterface.OnClickListener {
	public final int choice;

	public final mapview mapView;

	public MapTypeDialogListener(final mapview map, final int choice_) {
		super();

		choice = choice_;

		mapView = map;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Choice 0 stores and applies the picked map type; any other choice closes the map.
		switch (choice) {
			default:
				mapView.finish();
				break;

			/*
			 * Store the selected map type.
			 */
			case 0:
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mapView.mapActivity);
				final SharedPreferences.Editor editor =  prefs.edit();

				// Stores the picked list position itself, not the map type derived below.
				editor.putInt("mapview", which);

				//
				// Saving edits to persistent preference memory
				//
				editor.commit();

				//
				// Apply the updated map type set by the user.
				//
				mapView.fragmentManager.setMapType(which == 1 ? 2 : 1);

				dialog.cancel();
		}
	}
}
