package com.elrelia.component.activity;

import android.widget.SeekBar;

import app.compat.MaskLayer;
import app.crop.XmpSidecar;
import app.render.RenderSettings;
import app.xmp.corrections.MaskSettings;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.ExtendedImageView;

/**
 * Base SeekBar listener for the Develop screen's adjustment panel.
 */
public abstract class AdjustmentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final Develop develop;

	/** When non-null, adjustments are applied to this instead of the current settings. */
	public MaskSettings adjustment;

	/** Live preview drawer shown while the user drags the bar. */
	public MaskLayer overlay;

	public AdjustmentSeekBarListener(final Develop develop_) {
		develop = develop_;
	}

	public AdjustmentSeekBarListener(final Develop develop_, final MaskSettings adjustment_) {
		develop = develop_;
		adjustment = adjustment_;
	}

	public AdjustmentSeekBarListener(final Develop develop_, final int variant) {
		develop = develop_;
	}

	/**
	 * Sets the appropriate adjustment field on the target MaskSettings.
	 * Subclasses must override this.
	 */
	public void setAdjustments(final int progress, final MaskSettings target) {
		// Reached only if a subclass forgets to override this method.
		throw new NoSuchMethodError("onSetXMP XMPGenericAdjustments should be overwriten");
	}

	/**
	 * Called when no separate adjustment target is set. Subclasses may override.
	 */
	public void applyAdjustment(final int progress, final XmpSidecar target,
			final boolean includeFilmroll) {
		setAdjustments(progress, target);
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		final ButtonSeekBar bar = (ButtonSeekBar) seekBar;

		// Programmatic changes are skipped while seek bar updates are suppressed.
		if (fromUser || !develop.suppressSeekBarUpdates) {
			final int spread = bar.getProgress();

			// With no separate target, changes go to the current sidecar.
			if (adjustment == null) {
				applyAdjustment(spread, develop.xmpSidecar, fromUser);
			} else {
				setAdjustments(spread, adjustment);
			}

			/*
			 * If there is a preview drawer, then update this.
			 */
			final MaskSettings drawer = bar.getLivePreviewAdjustment();

			// The live drawer exists only during a user drag; otherwise it is cleared.
			if (fromUser && (drawer != null)) {
				overlay = drawer.createDrawer(develop.imageView);
			} else {
				overlay = null;
			}

			/*
			 * Re-render for the live adjustment preview.
			 */
			if (fromUser)
				develop.updatePreview(new RenderSettings(0, develop.xmpSidecar));

			/*
			 * Update the value display.
			 */
			if (develop.liveValueDisplay && fromUser) {
				develop.setDisplayedValue(bar.getProgress());

				develop.refreshValueDisplay();
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		seekBar.getProgress();
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		final Develop me = develop;

		/*
		 * Set the adjustment to the end progress value.
		 */
		if (adjustment == null) {
			// The final value is applied again so the stored settings match where the drag ended.
			applyAdjustment(seekBar.getProgress(), me.xmpSidecar, true);
		} else {
			setAdjustments(seekBar.getProgress(), adjustment);
		}

		/*
		 * Disable the preview drawer when the stop tracking completes.
		 */
		if (overlay != null)
			((ExtendedImageView) overlay.imageView).setOnDrawListener(null);

		/*
		 * Update the value display.
		 */
		if (develop.liveValueDisplay) {
			develop.setDisplayedValue(seekBar.getProgress());

			develop.refreshValueDisplay();
		}

		develop.applyXmp(me.xmpSidecar, true);

		/*
		 * Only continue when no separate adjustment is set or it is the current settings.
		 */
		if ((adjustment != me.xmpSidecar) && (adjustment != null))
			return;

		me.onAdjustmentStopped();

		develop.applyToSelection(new SeekBarStopTask(this, seekBar));
	}
}
