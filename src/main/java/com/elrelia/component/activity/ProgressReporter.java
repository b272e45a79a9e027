/*
 * Forwards a progress update, given as current and maximum values plus a unit string, to one of
 * three displays chosen by mode. Mode 0 updates a ProgressPanel and mode 1 a ProgressDialog. Any
 * other mode updates the dialog held by a DevelopHolder2, through a ProgressLabelUpdater posted to
 * the UI thread. Values arrive as doubles and are truncated to ints, so 12.9 shows as 12.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.filebrowser.ProgressLabelUpdater;
import app.filebrowser.StorageUtils;
import progress.ProgressPanel;
import app.util.NumberFormatter;

public final class ProgressReporter extends StorageUtils {
    public final int mode;
    public final Object target;

    public ProgressReporter(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onSizeFormatted(double d, double d5, String str) {
        switch (this.mode) {
            case 0:
                // getClass on the unit throws at once if it is null.
                str.getClass();
                ProgressPanel progressPanel = (ProgressPanel) this.target;
                progressPanel.numberFormat = NumberFormatter.format("%d ", str, "/%d ", str);
                // When the panel has no bar yet, progress and max are kept in pendingProgress and
                // pendingMax so they are not lost.
                int i = (int) d;
                ProgressBar progressBar = progressPanel.progressBar;
                if (progressBar != null) {
                    progressBar.setProgress(i);
                    progressPanel.refresh();
                } else {
                    progressPanel.pendingProgress = i;
                }
                int i4 = (int) d5;
                ProgressBar progressBar2 = progressPanel.progressBar;
                if (progressBar2 != null) {
                    progressBar2.setMax(i4);
                    progressPanel.refresh();
                    break;
                } else {
                    progressPanel.pendingMax = i4;
                    break;
                }
            case 1:
                str.getClass();
                ProgressDialog progressDialog = (ProgressDialog) this.target;
                // The unit follows both numbers, so 3 of 10 with unit MB displays as "3 MB/10 MB".
                progressDialog.setProgressNumberFormat("%d " + str + "/%d " + str);
                progressDialog.setProgress((int) d);
                progressDialog.setMax((int) d5);
                break;
            default:
                DevelopHolder2 developHolder2 = (DevelopHolder2) this.target;
                ((FragmentActivity) developHolder2.activity).runOnUiThread(new ProgressLabelUpdater((ProgressDialog) developHolder2.dialog, str, d5, d));
                break;
        }
    }
}
