/*
 * Runs one crop-screen action per button, chosen by mode. Modes 0 and 1 rotate the crop region, 2
 * swaps the orientation within its pair, and 3 flips it; each of these then calls refreshCrop. Any
 * other mode starts straightening.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.crop.CropRegion;

public final class CropButtonListener implements View.OnClickListener {
	
	public final CropActivity activity;
	public final int mode;
	
	public CropButtonListener(CropActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (mode) {
		case 0:
			activity.xmpEditor.crop.rotateCounterClockwise();

			// Rotate
			activity.refreshCrop();
			break;
		case 1:
			activity.xmpEditor.crop.rotateClockwise();
		
			// Rotate
			activity.refreshCrop();
			break;
		case 2:
			// Switch between odd and even orientation
			CropRegion crop = activity.xmpEditor.crop;
			
			int orientation = crop.orientation;
			
			// Odd orientations step up and even ones step down, which pairs 1 with 2, 3 with 4,
			// and so on. For example, 3 becomes 4 and 4 becomes 3.
			if (orientation % 2 == 1) {
				crop.orientation = orientation + 1;
			} else {
				crop.orientation = orientation - 1;
			}
			
			// Mirror
			activity.refreshCrop();
			break;
		case 3:
			activity.xmpEditor.crop.flipOrientation();
		
			// Flip
			activity.refreshCrop();			
			break;
		default:
			// Straighten
			int[][] aspectRatios = CropActivity.aspectRatios;
			
			activity.startStraighten();
			break;
		}
	}
}
