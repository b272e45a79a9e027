/*
 * Dialog button handler that passes its stored intent to the gallery. Action 0 processes the
 * intent in the gallery itself and any other action forwards it; which button was pressed is
 * ignored, so the action is fixed when the listener is built.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.Intent;

public final class GalleryDialogClickListener3 implements DialogInterface.OnClickListener
{
	public final int action;
	public final Gallery gallery;
	public final Intent intent;

	public GalleryDialogClickListener3 ( final Gallery gallery, final Intent intent, final int action )
	{
		this.action = action;
		this.gallery = gallery;
		this.intent = intent;
	}

	@Override
	public void onClick ( final DialogInterface dialog, final int which )
	{
		switch ( this.action )
		{
			case 0:
				this.gallery.processIntent ( this.intent );
				break;

			default:
				this.gallery.forwardIntent ( this.intent );
				break;
		}
	}
}
