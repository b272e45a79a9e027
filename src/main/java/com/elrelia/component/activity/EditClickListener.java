/*
 * Handles clicks on Develop and CropActivity screens. mode chooses the branch and value carries a
 * curve channel, a tool page, a view id or an aspect ratio index, and each branch casts the host
 * to the activity it expects.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.elrelia.component.xmp.curves.ImageCurves;
import com.tssystems.photomate3.R;

public final class EditClickListener implements View.OnClickListener
{
	public final int mode;
	public final TutorialActivity host;
	public final int value;

	public EditClickListener ( final TutorialActivity host, final int value, final int mode )
	{
		this.mode = mode;
		this.host = host;
		this.value = value;
	}

	@Override
	public void onClick ( final View v )
	{
		switch (mode)
		{
			case 0:
			{
				final Develop t = (Develop) this.host;
				final ImageCurves curves = t.curves;
				// With no curves present the channel isn't set, but the curves view is still
				// refreshed.
				if ( curves != null )
					curves.setChannel ( this.value );
				t.refreshCurves ();
				break;
			}
			case 1:
				final Develop t4 = (Develop) this.host;
				t4.showToolPage ( this.value );
				break;
			case 2:
				final Develop t5 = (Develop) this.host;
				t5.onToolClicked ( t5.findViewById ( this.value ) );
				break;
			default:
				// value indexes both aspectRatios and chipIds. Index 0 means free crop with both
				// sides 0, and index 5 takes the current bitmap's own proportions, skipped when no
				// bitmap is loaded. Any other index reads the fixed table.
				final CropActivity t6 = (CropActivity) this.host;
				// Apply the selected aspect ratio to the crop
				if ( this.value == 0 )
				{
					t6.xmpEditor.crop.aspectWidth = 0;
					t6.xmpEditor.crop.aspectHeight = 0;
				}
				else if ( this.value == 5 )
				{
					final Bitmap bitmap = t6.cropImage.getBitmap ();
					if ( bitmap != null )
						t6.xmpEditor.crop.setAspectRatio ( bitmap.getWidth (), bitmap.getHeight () );
				}
				else
					t6.xmpEditor.crop.setAspectRatio ( CropActivity.aspectRatios[this.value][0], CropActivity.aspectRatios[this.value][1] );

				// Update constrain switch's state
				final View switchView = t6.findViewById ( R.id.cropConstrainSwitch );
				// The constrain switch shows only when a ratio is set and its sides differ: 3:2
				// shows it, while free crop or 1:1 hides it. INVISIBLE keeps its space in the
				// layout.
				if ( switchView != null )
					switchView.setVisibility ( t6.xmpEditor.crop.hasAspectRatio () && t6.xmpEditor.crop.aspectWidth != t6.xmpEditor.crop.aspectHeight ? View.VISIBLE : View.INVISIBLE );

				t6.refreshCrop ();
				t6.selectChip ( CropActivity.chipIds[this.value] );
				break;
		}
	}
}
