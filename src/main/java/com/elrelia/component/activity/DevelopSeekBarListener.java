/*
 * Drives white balance editing from a seek bar. When a touch starts, it records the current white
 * balance values and an automatic set computed on a copy of the edit. Each move made by the user
 * applies the progress and renders a preview. When the touch ends, it applies the final progress,
 * writes the XMP and queues an ImageProcessingTask for the selection. With multi-select on, moves
 * and the end step also push the progress to the other selected items.
 */
package com.elrelia.component.activity;

import android.widget.SeekBar;

import com.elrelia.component.view.ButtonSeekBar;

import app.render.RenderSettings;
import app.render.WhiteBalanceTask;
import app.crop.XmpSidecar;

public final class DevelopSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final Develop develop;
	public final XmpSidecar edit;

	public DevelopSeekBarListener ( final Develop develop, final XmpSidecar edit )
	{
		this.develop = develop;
		this.edit = edit;
	}

	@Override
	public void onProgressChanged ( final SeekBar seekBar, final int progress, final boolean fromUser )
	{
		// Progress set from code is ignored, so updating the bar programmatically doesn't re-apply
		// white balance.
		if ( !fromUser )
			return;

		this.develop.whiteBalanceProgress = progress;
		Develop.applyWhiteBalanceProgress ( this.develop, this.edit, progress );
		this.develop.updatePreview ( new RenderSettings ( 0, this.develop.xmpSidecar ) );
		if ( this.develop.selection.multiSelect )
		{
			this.develop.applyProgressToSelection ( progress );
			this.develop.refreshSelection ();
		}
	}

	@Override
	public void onStartTrackingTouch ( final SeekBar seekBar )
	{
		this.develop.whiteBalanceStart = Develop.getWhiteBalanceValues ( this.edit );
		// whiteBalanceAuto starts as a separate clone of the start values, so it still holds valid
		// values if the task below fails.
		this.develop.whiteBalanceAuto = this.develop.whiteBalanceStart.clone ();

		// Run the white balance task on a copy of the edit
		try
		{
			// The task runs on a copy so the user's edit stays untouched; only the resulting
			// values are read back.
			final XmpSidecar copy = this.edit.copy ();
			final boolean autoEnhance = this.develop.preferences.getBoolean ( "developAutoEnhanceWb", true );
			new WhiteBalanceTask ( this.develop.activity, this.develop.bitmapData, copy, autoEnhance );
			this.develop.whiteBalanceAuto = Develop.getWhiteBalanceValues ( copy );
		}
		catch ( final Throwable t )
		{
			t.printStackTrace ();
		}
	}

	@Override
	public void onStopTrackingTouch ( final SeekBar seekBar )
	{
		// Reads the final position from the bar itself instead of relying on the last
		// onProgressChanged value.
		this.develop.whiteBalanceProgress = ( (ButtonSeekBar) seekBar ).getProgress ();
		Develop.applyWhiteBalanceProgress ( this.develop, this.edit, this.develop.whiteBalanceProgress );
		this.develop.applyXmp ( this.develop.xmpSidecar, true );
		if ( this.develop.selection.multiSelect )
		{
			this.develop.applyProgressToSelection ( this.develop.whiteBalanceProgress );
			this.develop.refreshSelection ();
		}

		this.develop.applyToSelection ( new ImageProcessingTask ( new DevelopHolder ( this.develop, 0 ), this.develop.whiteBalanceProgress, this.develop.preferences.getBoolean ( "developAutoEnhanceWb", true ) ) );
	}
}
