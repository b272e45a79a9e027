/*
 * Reacts to seek bar moves, chosen by the constructor index: either it re-renders the Develop
 * image with a new progress fraction, or it redraws an ExtendedImageView with a new color
 * brightness.
 */
package com.elrelia.component.activity;

import android.widget.SeekBar;

import app.core.ClipboardManager2;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.renderer.NativeRenderer;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int action;
    public final Object target;

    public SeekBarListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.action) {
            case 0:
                // Only user drags count. Progress 50 stores 0.5 in the shared static lastProgress,
                // and the cached bitmaps are cleared before startXmpRender runs.
                if (fromUser) {
                    NativeRenderer.lastProgress = progress / 100.0f;
                    ExtendedImageView imageView = ((Develop) this.target).imageView;
                    imageView.clearCachedBitmaps();
                    imageView.startXmpRender();
                    return;
                }
                return;
            default:
                ExtendedImageView view = (ExtendedImageView) ((ClipboardManager2) this.target).primary;
                // The raw progress value is used as the brightness, and invalidate schedules the
                // redraw.
                view.colorBrightness = progress;
                view.invalidate();
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int action = this.action;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int action = this.action;
    }
}
