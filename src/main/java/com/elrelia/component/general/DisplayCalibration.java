/*
 * Drives a panel of nine colour seek bars and a brightness bar that set how an ExtendedImageView
 * preview draws. Showing the panel loads values from preferences or defaults, copies them into
 * preview.colors and preview.brightness, and clears preview.loadFromConfig. Each bar change
 * updates the preview at once. Apply writes the values to preferences and closes, cancel closes
 * without writing, and closing sets loadFromConfig back to true before a redraw.
 */
package com.elrelia.component.general;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

public class DisplayCalibration {
    private final View layout;
    private final ExtendedImageView preview;

    public DisplayCalibration(View layout, ExtendedImageView preview) {
        this.layout = layout;
        this.preview = preview;
    }

    public void closeCalibration() {
        layout.findViewById(R.id.displayCalibration).setVisibility(View.GONE);

        preview.loadFromConfig = true;
        preview.invalidate();
    }

    public boolean isShowing() {
        return layout.findViewById(R.id.displayCalibration).getVisibility() == View.VISIBLE;
    }

    public void saveCalibration() {
        // The first index is the second colour in the view id and the second index the first
        // colour, so colorRedGreen sits at bars[1][0]. showCalibration uses the same layout.
        SeekBar[][] bars = new SeekBar[3][3];

        bars[0][0] = layout.findViewById(R.id.colorRedRed);
        bars[1][0] = layout.findViewById(R.id.colorRedGreen);
        bars[2][0] = layout.findViewById(R.id.colorRedBlue);

        bars[0][1] = layout.findViewById(R.id.colorGreenRed);
        bars[1][1] = layout.findViewById(R.id.colorGreenGreen);
        bars[2][1] = layout.findViewById(R.id.colorGreenBlue);

        bars[0][2] = layout.findViewById(R.id.colorBlueRed);
        bars[1][2] = layout.findViewById(R.id.colorBlueGreen);
        bars[2][2] = layout.findViewById(R.id.colorBlueBlue);

        SeekBar brightnessBar = layout.findViewById(R.id.colorBrightness);

        String[] labels = {"Red", "Green", "Blue"};

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(layout.getContext()).edit();

        editor.putInt("colorProfileBrightness", brightnessBar.getProgress());

        // Reading bars[j][i] undoes that swap, so each key matches its view id: with i = 0 and j =
        // 1, colorRedGreen is stored under colorProfileRedGreen.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                editor.putInt("colorProfile" + labels[i] + labels[j], bars[j][i].getProgress());

        editor.commit();

        // close the display calibration window
        closeCalibration();
    }

    /**
     * Wires the buttons and bars on each call, so repeated calls replace the listeners rather than
     * adding more. With reset, the defaults go into the bars and preview but are not saved until
     * apply.
     */
    public void showCalibration(boolean reset) {
        layout.findViewById(R.id.displayCalibration).setVisibility(View.VISIBLE);
        preview.loadFromConfig = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(layout.getContext());
        final String[] labels = {"Red", "Green", "Blue"};

        // setup buttons
        Button apply = layout.findViewById(R.id.colorApply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCalibration();
            }
        });
        Button restoreDefault = layout.findViewById(R.id.colorReset);
        restoreDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore default re-runs this method with reset, refilling bars and preview with
                // defaults without writing them.
                showCalibration(true);
            }
        });
        Button cancel = layout.findViewById(R.id.colorCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without saving, so the preferences keep their last applied values.
                closeCalibration();
            }
        });

        // setup brightness seek bar
        ButtonSeekBar brightnessBar = layout.findViewById(R.id.colorBrightness);
        brightnessBar.setDefaultValue(100);
        brightnessBar.setLabel(R.string.brightness);
        brightnessBar.setBackgroundGradient(ButtonSeekBar.GRADIENT_DARK_TO_BRIGHT);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.brightness = progress;
                preview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Range 0 to 200, with 100 as the default in the middle of the bar.
        brightnessBar.setMax(200);
        brightnessBar.setAllowFullScreenAdjusting(false);
        brightnessBar.setProgress(reset ? 100 : preferences.getInt("colorProfileBrightness", 100));

        // setup RGB seek bars
        ButtonSeekBar[][] bars = new ButtonSeekBar[3][3];

        bars[0][0] = layout.findViewById(R.id.colorRedRed);
        bars[1][0] = layout.findViewById(R.id.colorRedGreen);
        bars[2][0] = layout.findViewById(R.id.colorRedBlue);

        bars[0][1] = layout.findViewById(R.id.colorGreenRed);
        bars[1][1] = layout.findViewById(R.id.colorGreenGreen);
        bars[2][1] = layout.findViewById(R.id.colorGreenBlue);

        bars[0][2] = layout.findViewById(R.id.colorBlueRed);
        bars[1][2] = layout.findViewById(R.id.colorBlueGreen);
        bars[2][2] = layout.findViewById(R.id.colorBlueBlue);

        int[] labelColor = {R.string.red, R.string.green, R.string.blue};
        int[] inputColor = {Color.RED, Color.GREEN, Color.BLUE};

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // bars[i][j] is the view color{labels[j]}{labels[i]}. n = j and m = i make the
                // listener write the same preview.colors[j][i] cell that is filled below, so
                // colorRedGreen (i = 1, j = 0) drives preview.colors[0][1].
                ButtonSeekBar bar = bars[i][j];
                bar.setMax(255);
                bar.setAllowFullScreenAdjusting(false);
                final int n = j, m = i;
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        preview.colors[n][m] = progress;
                        preview.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // set default value & text
                int defaultValue = i == j ? 255 : 0;
                // Diagonal bars (red-red, green-green, blue-blue) default to 255 and all others to
                // 0, so the default values form the identity matrix.
                bar.setDefaultValue(defaultValue);
                bar.setCorrectValue(defaultValue);
                // The label and gradient come from index i, the second colour in the view id, so
                // colorRedGreen is labelled green with a black-to-green gradient.
                bar.setLabel(layout.getContext().getString(labelColor[i]) + ":");
                bar.setBackgroundGradient(new int[]{Color.BLACK, inputColor[i]});

                // The key uses labels[j] then labels[i], matching the key saveCalibration writes
                // for the same view.
                int progress = reset ? defaultValue : preferences.getInt("colorProfile" + labels[j] + labels[i], defaultValue);
                bar.setProgress(progress);
                // Set directly as well as through setProgress, so preview.colors holds the loaded
                // value before the redraw below.
                preview.colors[j][i] = progress;
            }
        }

        preview.invalidate();
    }
}
