/*
 * Callback that, when invoked with an XmpSidecar, reads the seek bar's progress at that moment. It
 * passes that progress and the sidecar to the owner's applyAdjustment with true.
 */
package com.elrelia.component.activity;

import android.widget.SeekBar;

import app.crop.XmpSidecar;

public final class SeekBarStopTask extends com.google.android.gms.internal.mlkit_vision_common.c6_2 {

	public final AdjustmentSeekBarListener owner;
	public final SeekBar seekBar;

	public SeekBarStopTask(AdjustmentSeekBarListener owner, SeekBar seekBar) {
		this.owner = owner;
		this.seekBar = seekBar;
	}

	@Override
	public final void a(XmpSidecar camera) {
		int progress = seekBar.getProgress();
		owner.applyAdjustment(progress, camera, true);
	}
}
