/*
 * Computes a clone offset off the UI thread. It renders the develop screen's current bitmap with
 * the mask settings through ImageRenderer.renderPixels, then stores the first two returned values
 * as clone offset X and Y. It moves two seek bars to match those offsets. Finally it posts a
 * TaskRunnable in mode 7, carrying the progress dialog, to the UI thread.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.util.Log;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.view.ButtonSeekBar;

import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.MaskSettings;
import app.render.ImageRenderer;
import app.work.TaskRunnable;

public final class AutoOffsetThread extends Thread {
    public final ButtonSeekBar seekBar1;
    public final ButtonSeekBar seekBar2;
    public final Develop develop;
    public final ProgressDialog progressDialog;
    public final CloneOffsetAccessor adjustments;
    public final MaskSettings settings;

    public AutoOffsetThread(Develop develop, MaskSettings settings, CloneOffsetAccessor cloneOffsetAccessor, ButtonSeekBar buttonSeekBar, ButtonSeekBar buttonSeekBar2, ProgressDialog progressDialog) {
        this.develop = develop;
        this.adjustments = cloneOffsetAccessor;
        this.seekBar1 = buttonSeekBar;
        this.seekBar2 = buttonSeekBar2;
        this.progressDialog = progressDialog;
        this.settings = settings;
    }

    @Override
    public final void run() {
        BitmapData bitmapData = this.develop.bitmapData;
        float[] fArrRenderPixels;
        fArrRenderPixels = ImageRenderer.renderPixels(this.settings, bitmapData);
        // A null result leaves the offsets unchanged; the dialog is closed either way.
        if (fArrRenderPixels != null) {
            this.adjustments.setCloneOffsetX(fArrRenderPixels[0]);
            this.adjustments.setCloneOffsetY(fArrRenderPixels[1]);
            Log.d("auto offset", fArrRenderPixels[0] + " " + fArrRenderPixels[1]);
            // Maps an offset onto the bar by scaling by 20000 and centring at 10000, so 0 gives
            // 10000 and 0.25 gives 15000. The int cast truncates toward zero, so -0.00003 still
            // gives 10000. Values are read back through the accessor, so the bars show what the
            // setters stored.
            this.seekBar1.setProgress(((int) (this.adjustments.getCloneOffsetX() * 20000.0f)) + 10000);
            this.seekBar2.setProgress(((int) (this.adjustments.getCloneOffsetY() * 20000.0f)) + 10000);
        }
        // Runs after the offsets and bars are updated, carrying mode 7 and the progress dialog to
        // the UI thread.
        this.develop.runOnUiThread(new TaskRunnable(this, 7, this.progressDialog));
    }
}
