/*
 * Handles a tap on a dialog choice in one of two ways, set by the constructor used. Mode 0 applies
 * the watermark at index choice. Mode 1 saves the histogram setting for the Develop activity held
 * in the BundleWrapper.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.wrapper.BundleWrapper;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
	
	public final Object target;
	public final int choice;	
	public final int mode;
	
	public ChoiceClickListener(WatermarkSpinnerListener target, int choice) {
		mode = 0;
		this.target = target;
		this.choice = choice;
	}
	
	public ChoiceClickListener(int choice, BundleWrapper wrapper) {
		mode = 1;
		this.target = wrapper;
		this.choice = choice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			WatermarkSpinnerListener watermarkSpinnerListener = (WatermarkSpinnerListener) target;
			watermarkSpinnerListener.activity.setWatermark(watermarkSpinnerListener.watermarks[choice]);
			break;
		default:
			// Tapping the row that is already marked as choice changes nothing and only closes the
			// dialog. Rows are stored as which minus one, so the first row stores -1.
			if (which != choice) {			
				BundleWrapper wrapper = (BundleWrapper) target;
				
				Develop d = (Develop) wrapper.value;
				SharedPreferences.Editor prefEd = d.preferences.edit();
				prefEd.putInt("developHistogram", which - 1);
				prefEd.commit();
			
				d.updateHistogram(false);
			}
			
			dialog.cancel();
			break;
		}
	}
}
