/*
 * A click handler for three buttons, chosen by listenerIndex. Index 0 starts a threshold colour
 * pick on the develop image, 1 opens the mask editor for the given settings, and any other index
 * toggles the crop grid preference. The target and payload are cast per index, so each handler
 * must be built with a matching pair: Develop with MaskSettings, or CropActivity with the grid
 * button view.
 */
package com.elrelia.component.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import app.xmp.corrections.MaskSettings;
import app.xmp.corrections.ThresholdCorrection;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

public final class ViewClickHandler implements View.OnClickListener {
    public final int listenerIndex;
    public final TutorialActivity target;
    public final Object payload;

    public ViewClickHandler(final TutorialActivity target, final Object payload, final int listenerIndex) {
        this.listenerIndex = listenerIndex;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View v) {
        final int epoch = this.listenerIndex;
        final Object sourceSettings = this.payload;
        final TutorialActivity develop = this.target;
        switch (epoch) {
            case 0: {
                final Develop developActivity = (Develop) develop;
                final MaskSettings maskSettings = (MaskSettings) sourceSettings;
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(developActivity.context, R.string.xmpThresholdPick, 1).show();
                final ExtendedImageView imageView = developActivity.imageView;
                final Bitmap sourceBitmap = imageView.getXMPBitmap();
                final ColorPickerListener listener = new ColorPickerListener(developActivity, maskSettings, v);
                // Pick mode takes the current XMP bitmap as its colour source. The picked colour
                // goes to a ColorPickerListener, which also holds the clicked view.
                imageView.pickActive = true;
                imageView.thresholdBitmap = sourceBitmap;
                imageView.thresholdSize = 200;
                imageView.onPickedListener = listener;
                // The settings must be a ThresholdCorrection. Its stored float colour is cast to a
                // colour int to paint the swatch inside the clicked view.
                v.findViewById(R.id.thresholdColor).setBackgroundColor((int) ((ThresholdCorrection) maskSettings).readFloat("crs:ThresholdColor"));
                return;
            }
            case 1: {
                final Develop developActivity = (Develop) develop;
                final MaskSettings maskSettings = (MaskSettings) sourceSettings;
                final int[] initTable = Develop.PANEL_IDS;
                developActivity.editMask(maskSettings);
                return;
            }
            default: {
                final CropActivity cropActivity = (CropActivity) develop;
                final View gridButton = (View) sourceSettings;
                final boolean isGridEnabled = cropActivity.preferences.getInt("cropGrid", 0) != 0;
                // toggle the crop grid
                final int newGridValue = (isGridEnabled ? 1 : 0) ^ 1;
                // commit writes synchronously, so the getInt below reads the new value.
                cropActivity.preferences.edit().putInt("cropGrid", newGridValue).commit();
                if (cropActivity.gridCheckBox != null) {
                    cropActivity.gridCheckBox.setChecked(newGridValue != 0);
                }
                // Full opacity shows the grid as on, half opacity as off.
                gridButton.setAlpha(cropActivity.preferences.getInt("cropGrid", 0) != 0 ? 1.0f : 0.5f);
                cropActivity.refreshCrop();
            }
        }
    }
}
