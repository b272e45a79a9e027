/*
 * Actions for QuickView chosen by mode. Mode 0 sets each collected child's quick-browse image to
 * fit. Mode 1 moves the main gallery selection forward, but only when the ratingForward preference
 * is on and the compare gallery is GONE. Any other mode removes the main gallery's selected item.
 */
package com.elrelia.component.activity;

import android.view.View;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

public final class QuickViewRunnable implements Runnable
{
	public final int mode;
	public final QuickView quickView;

	public QuickViewRunnable ( final QuickView quickView, final int mode )
	{
		this.mode = mode;
		this.quickView = quickView;
	}

	@Override
	public void run ()
	{
		switch (mode)
		{
			case 0:
				final ArrayList<View> childViews = quickView.collectChildViews ();
				for ( final View view : childViews )
					((ExtendedImageView) view.findViewById ( R.id.imageQuickBrowse )).setFitImage ( true );
				break;

			case 1:
				if ( quickView.prefs.getBoolean ( "ratingForward", false ) && quickView.compareGallery.getVisibility () == View.GONE )
					quickView.moveSelection ( quickView.mainGallery, true );
				break;

			default:
				QuickView.removeItem ( quickView, quickView.mainGallery.getSelectedItemPosition () );
				break;
		}
	}
}
