/*
 * Runnable run for a ScanThread whose target is a mapview. Mode 0 shows a cancelable dialog
 * reporting that there are no images to map, with OK and cancel handled by listeners bound to that
 * mapview. Any other mode hides the map's progress bar.
 */
package com.elrelia.component.activity;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import tasks.ScanThread;
import dialog.DialogBuilder;

public final class MapViewRunnable implements Runnable
{
	public final int mode;
	public final ScanThread owner;

	public MapViewRunnable ( final ScanThread owner, final int mode )
	{
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void run ()
	{
		switch (mode)
		{
			case 0:
				final mapview t = (mapview) this.owner.target;
				final DialogBuilder builder = new DialogBuilder ( t.mapActivity );
				((AlertParams) builder.params).cancelable = true;
				((AlertParams) builder.params).onCancelListener = new DismissCancelListener ( t, 2 );
				builder.setTitle ( R.string.map_noimg );
				builder.setMessage ( R.string.map_noimg_info );
				builder.setPositiveButton ( R.string.ok, new MapTypeDialogListener ( t, 1 ) );
				try
				{
					// Any failure to show the dialog is swallowed, so nothing appears.
					builder.show ();
				}
				catch ( final Throwable t2 )
				{
				}
				break;

			default:
				final mapview t3 = (mapview) this.owner.target;
				// 8 is View.GONE.
				t3.progressBar.setVisibility ( 8 );
				break;
		}
	}
}
