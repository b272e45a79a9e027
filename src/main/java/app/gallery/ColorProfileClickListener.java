/*
 * Click handler for the color calibration panel, with the action chosen by kind. Kind 0 saves the
 * nine matrix sliders and the brightness slider to default preferences and hides the panel, 1
 * shows the calibration view, and any other value hides it without saving.
 */
package app.gallery;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.tssystems.photomate3.R;

import app.core.ClipboardManager2;

public final class ColorProfileClickListener implements View.OnClickListener {
	public final ClipboardManager2 panel;
	public final int kind;

	public ColorProfileClickListener(final ClipboardManager2 panel, final int kind) {
		this.kind = kind;
		this.panel = panel;
	}

	@Override
	public final void onClick(final View view) {
		switch (kind) {
			case 0:
				// Indexed [column color][row color], so seekBars[1][0] is the RedGreen slider.
				final SeekBar[][] seekBars = new SeekBar[3][3];
				final View panelView = (View)panel.secondary;
				seekBars[0][0] = (SeekBar) panelView.findViewById(R.id.colorRedRed);
				seekBars[1][0] = (SeekBar) panelView.findViewById(R.id.colorRedGreen);
				seekBars[2][0] = (SeekBar) panelView.findViewById(R.id.colorRedBlue);
				seekBars[0][1] = (SeekBar) panelView.findViewById(R.id.colorGreenRed);
				seekBars[1][1] = (SeekBar) panelView.findViewById(R.id.colorGreenGreen);
				seekBars[2][1] = (SeekBar) panelView.findViewById(R.id.colorGreenBlue);
				seekBars[0][2] = (SeekBar) panelView.findViewById(R.id.colorBlueRed);
				seekBars[1][2] = (SeekBar) panelView.findViewById(R.id.colorBlueGreen);
				seekBars[2][2] = (SeekBar) panelView.findViewById(R.id.colorBlueBlue);
				final SeekBar seekBarBrightness = (SeekBar) panelView.findViewById(R.id.colorBrightness);
				final String[] keys = new String[]{"Red", "Green", "Blue"};
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(panelView.getContext());
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("colorProfileBrightness", seekBarBrightness.getProgress());
				for (int r = 0; r < 3; r++) {
					for (int g = 0; g < 3; g++) {
						// Keys pair the row color with the column color, and the transposed index
						// finds the same slider: r=0, g=1 writes colorProfileRedGreen from
						// seekBars[1][0], the colorRedGreen bar.
						editor.putInt("colorProfile" + keys[r] + keys[g], seekBars[g][r].getProgress());
					}
				}
				// commit writes synchronously, so the values are stored before the panel is
				// hidden.
				editor.commit();
				panel.hideCalibrationView();
				break;
			case 1:
				panel.showColorCalibration(true);
				break;
			default:
				panel.hideCalibrationView();
		}
	}
}
