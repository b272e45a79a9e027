/*
 * Maps the D, E and G keys to opening the develop, quick view and gallery screens, passing on the
 * current folder, file and library filter. Each switch starts the target screen and then finishes
 * the current one, unless the current screen is the gallery.
 */
package com.elrelia.component.general;

import android.content.Intent;
import android.view.KeyEvent;

import com.elrelia.component.activity.Develop;
import com.elrelia.component.activity.Gallery;
import com.elrelia.component.activity.ImageStatusActivity;
import com.elrelia.component.activity.QuickView;
import com.elrelia.component.library.LibraryFilter;

public class KeyboardHelper {

	/**
	 * The gallery stays open underneath other screens, while any other screen finishes after
	 * starting the next.
	 */
	private static void closeCurrent(ImageStatusActivity activity) {
		if (activity.getCurrentActivity().equals("gallery"))
			return;
		activity.finish();
	}
	
	public static void develop(ImageStatusActivity activity, int result) {
		Intent intent = getCommonIntent(activity,  Develop.class);
		if (activity.getCurrentFile() != null)
			intent.putExtra("fileName", activity.getCurrentFile().toString());
		activity.startActivityForResult(intent, result);
	}
	
	private static void gallery(ImageStatusActivity activity) {
		Intent intent = getCommonIntent(activity, Gallery.class);
		intent.putExtra("hideSidebar", true);
		// Request code -1 is negative, so no result is delivered back for these launches.
		activity.startActivityForResult(intent, -1);
	}
	
	public static Intent getCommonIntent(ImageStatusActivity activity, Class destination) {
		Intent intent = new Intent(activity, destination);
		String path = "";
		if (activity.getIntent().hasExtra("path"))
			path = activity.getIntent().getStringExtra("path");
		// The folder path falls back to the incoming intent's "path" extra, then to an empty
		// string.
		intent.putExtra("path", activity.getCurrentFolder() != null ? activity.getCurrentFolder().toString() : path);
		LibraryFilter filter = activity.getLibraryFilter();
		// The filter uses the same fallback to the incoming intent and may end up null.
		intent.putExtra("libraryFilter", filter == null ? (LibraryFilter)activity.getIntent().getSerializableExtra("libraryFilter") : filter);
		return intent;
	}
	
	/**
	 * Returns true only when the key opened a screen; pressing the key for the screen already
	 * shown returns false.
	 */
	public static boolean onKeyDown(ImageStatusActivity activity, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_D && !activity.getCurrentActivity().equals("develop")) {
			develop(activity, -1);
			closeCurrent(activity);
		} else if (keyCode == KeyEvent.KEYCODE_E && !activity.getCurrentActivity().equals("quickview")) {
			quickView(activity);
			closeCurrent(activity);
		} else if (keyCode == KeyEvent.KEYCODE_G && !activity.getCurrentActivity().equals("gallery")) {
			gallery(activity);
			closeCurrent(activity);
		} else
			return false;
		
		return true;
	}

	public static void quickView(ImageStatusActivity activity) {
		quickView(activity, activity.getCurrentFile() == null ? null : activity.getCurrentFile().toString());
	}
	
	public static void quickView(ImageStatusActivity activity, String currentImage) {
		Intent intent = getCommonIntent(activity, QuickView.class);
		if (currentImage != null)
			intent.putExtra("fileName", currentImage);
		activity.startActivityForResult(intent, -1);
	}
	
}
