/*
 * Binds one slider to one cell of the image view's color matrix. Every progress change, from the
 * user or from code, writes the raw progress into that cell and redraws the view.
 */
package app.gallery;

import android.widget.SeekBar;

import com.elrelia.component.view.ExtendedImageView;

import app.core.ClipboardManager2;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	public final ClipboardManager2 panel;
	public final int row;
	public final int column;

	public SeekBarChangeListener(final ClipboardManager2 panel, final int row, final int column) {
		this.panel = panel;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		final ExtendedImageView editView = (ExtendedImageView) panel.primary;
		// No scaling is applied: progress 50 stores 50 at [row][column].
		editView.colorProfileMatrix[row][column] = progress;
		editView.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
	
}
