/*
 * Starts automatic clone-offset processing when the view is clicked. The click shows a progress
 * dialog on the develop screen, then starts a new AutoOffsetThread. That thread gets the dialog
 * along with the mask settings, the clone offset accessor and both seek bars. Nothing in this
 * class dismisses the dialog.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.view.View;

import app.xmp.corrections.CloneOffsetAccessor;
import app.xmp.corrections.MaskSettings;
import com.elrelia.component.view.ButtonSeekBar;
import com.tssystems.photomate3.R;

public final class AutoCloneClickListener implements View.OnClickListener {
    public final MaskSettings settings;
    public final Develop develop;
    public final CloneOffsetAccessor options;
    public final ButtonSeekBar primarySeekBar;
    public final ButtonSeekBar secondarySeekBar;

    public AutoCloneClickListener(final Develop develop, final MaskSettings settings, final CloneOffsetAccessor options, final ButtonSeekBar primarySeekBar, final ButtonSeekBar secondarySeekBar) {
        this.develop = develop;
        this.settings = settings;
        this.options = options;
        this.primarySeekBar = primarySeekBar;
        this.secondarySeekBar = secondarySeekBar;
    }

    @Override
    public final void onClick(final View v) {
        final int[] initTable = Develop.PANEL_IDS;
        final ProgressDialog progressDialog = new ProgressDialog(this.develop.context);
        progressDialog.setTitle(R.string.autoCloneProcessing);
        progressDialog.setMessage(this.develop.getString(R.string.autoCloneProcessingInfo));
        // The dialog cannot be closed with the back key or an outside tap, so the processing
        // message stays up while the thread runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AutoOffsetThread(this.develop, this.settings, this.options, this.primarySeekBar, this.secondarySeekBar, progressDialog).start();
    }
}
