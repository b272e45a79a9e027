/*
 * Holds device facts. The Build model, maker and Android version are read when the object is
 * created. Display size, version name and build number are fields that callers fill in.
 * getScreenInches requires the context to be an Activity.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

	/**
	 * Get device info helper
	 */
	public final class DeviceInfo {
		// Other general info.
		public int displayWidth;
		public int displayHeight;
		
		// -----------------------------------------------------------------------------------------------------------------------------------------------------

		public final String model 		= android.os.Build.MODEL;
		public final String manufacturer	= android.os.Build.MANUFACTURER;
		public final int sdkVersion 	= android.os.Build.VERSION.SDK_INT;
		public final String releaseVersion 		= android.os.Build.VERSION.RELEASE;
		
		public String versionName;
		public int buildNumber;
		public final Context context;
		
		public DeviceInfo(Context c) {
			context = c;
		}
		
		// -----------------------------------------------------------------------------------------------------------------------------------------------------
		// Get inches
		// -----------------------------------------------------------------------------------------------------------------------------------------------------
		
		public final double getScreenInches() {
			// Creating the object with a context that is not an Activity makes this cast throw
			// ClassCastException.
			Activity activity = (Activity) context;
			
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Pixels divided by dots per inch gives each side in inches; the result is squared for
			// the diagonal.
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			
			// The diagonal follows from Pythagoras: a 3 by 4 inch screen gives sqrt(9 + 16) = 5
			// inches.
			double screenInches = Math.sqrt(x + y);
			Log.d("device", "Screen inches : " + screenInches);
			
			return screenInches;
		}
		
		public final String getVersionLabel() {
			// A versionName of "A" with buildNumber 7 gives "A (Build 7)". Unset fields show as
			// null and 0.
			return versionName + " (Build " + buildNumber + ")";
		}
	}
