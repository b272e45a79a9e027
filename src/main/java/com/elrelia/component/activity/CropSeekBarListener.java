/*
 * Keeps the crop preview in step with the crop screen's seek bars, with one listener per bar and
 * the mode telling the bars apart. While the bar moves, a change is refreshed only when fromUser
 * is true, so programmatic setProgress calls don't trigger a refresh. Every mode refreshes once
 * more when the touch ends. Mode 0 also updates the rotate label. The default mode copies its
 * progress into the activity's rotateBar and updates the mobile rotate label.
 */
package com.elrelia.component.activity;

import android.widget.SeekBar;

public final class CropSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final CropActivity activity;

    public CropSeekBarListener(CropActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int mode = this.mode;
        CropActivity activity = this.activity;
        switch(mode) {
            case 0:
                if (fromUser) {
                    activity.refreshCrop();
                }
                int[][] communication = CropActivity.aspectRatios;
                activity.updateRotateLabel(progress);
                break;
            case 1:
                if (fromUser) {
                    activity.refreshCrop();
                }
                break;
            case 2:
                if (fromUser) {
                    activity.refreshCrop();
                }
                break;
            case 3:
                if (fromUser) {
                    activity.refreshCrop();
                }
                break;
            case 4:
                if (fromUser) {
                    activity.refreshCrop();
                }
                break;
            default:
                if (fromUser) {
                    // Copying progress into rotateBar is a programmatic change, so a listener of
                    // this class on rotateBar sees fromUser false and skips its own refresh. When
                    // rotateBar is null, only the crop is refreshed.
                    if (this.activity.rotateBar != null) {
                        this.activity.rotateBar.setProgress(progress);
                    }
                    this.activity.refreshCrop();
                }
                communication = CropActivity.aspectRatios;
                activity.updateRotateLabelMobile(progress);
                break;
        }
    }

    /**
     * Empty handlers: starting a drag does nothing in any mode.
     */
    private void ignoreBarA(SeekBar seekBar) {}
    private void ignoreBarB(SeekBar seekBar) {}
    private void ignoreBarC(SeekBar seekBar) {}
    private void ignoreBarD(SeekBar seekBar) {}
    private void ignoreBarE(SeekBar seekBar) {}
    private void ignoreBarF(SeekBar seekBar) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                ignoreBarA(seekBar);
                break;
            case 1:
                ignoreBarB(seekBar);
                break;
            case 2:
                ignoreBarC(seekBar);
                break;
            case 3:
                ignoreBarD(seekBar);
                break;
            case 4:
                ignoreBarE(seekBar);
                break;
            default:
                ignoreBarF(seekBar);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        CropActivity activity;
        switch (mode) {
            case 0:
                activity = this.activity;
                // The refresh here is unconditional, so the final position is applied even if no
                // user change was reported during the drag.
                activity.refreshCrop();
                break;
            case 1:
                activity = this.activity;
                activity.refreshCrop();
                break;
            case 2:
                activity = this.activity;
                activity.refreshCrop();
                break;
            case 3:
                activity = this.activity;
                activity.refreshCrop();
                break;
            case 4:
                activity = this.activity;
                activity.refreshCrop();
                break;
            default:
                activity = this.activity;
                // On release, the default mode mirrors the final progress into rotateBar and
                // relabels again using that same value.
                if (activity.rotateBar != null) {
                    this.activity.rotateBar.setProgress(seekBar.getProgress());
                }
                this.activity.refreshCrop();
                this.activity.updateRotateLabelMobile(seekBar.getProgress());
                break;
        }
    }
}
