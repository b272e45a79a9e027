/*
 * Applies one change to a given XmpSidecar, chosen by kind. For kind 0, a true checked flag clears
 * the white balance, and a false one copies temperature and tint from the host Develop's own
 * sidecar. Any other kind passes the edit and the flag to a ToggleListener host.
 */
package com.elrelia.component.activity;

import com.google.android.gms.internal.mlkit_vision_common.c6_2;

import app.crop.XmpSidecar;

public final class EditApplyTask extends c6_2
{
	public final int kind;
	public final Object host;
	public final boolean checked;

	public EditApplyTask ( final Object host, final int kind, final boolean checked )
	{
		this.kind = kind;
		this.host = host;
		this.checked = checked;
	}

	@Override
	public void a ( final XmpSidecar edit )
	{
		switch ( this.kind )
		{
			case 0:
				final Develop t = (Develop) this.host;
				if ( this.checked )
					edit.clearWhiteBalance ( true );
				else
				{
					edit.setTemperature ( t.xmpSidecar.getTemperature (), t.xmpSidecar.hasValidDcraw () );
					edit.setTint ( t.xmpSidecar.getTint (), t.xmpSidecar.hasValidDcraw () );
				}
				break;

			default:
				( (ToggleListener) this.host ).applyChecked ( edit, this.checked );
				break;
		}
	}
}
