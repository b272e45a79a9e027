/*
 * Applies a unit-labelled number format, a maximum and a current value to a progress dialog when
 * run, truncating both doubles to int.
 */
package app.filebrowser;

import android.app.ProgressDialog;

/** Sets the number format, maximum and progress of a progress dialog. */
public final class ProgressLabelUpdater implements Runnable {

    public ProgressLabelUpdater(ProgressDialog dialog, String unit, double max, double value) {
        this.dialog = dialog;
        this.unit = unit;
        this.max = max;
        this.value = value;
    }

    @Override
    public void run() {
        // The dialog fills the two %d slots with progress and maximum, so unit "MB" shows as "3
        // MB/10 MB".
        dialog.setProgressNumberFormat("%d " + unit + "/%d " + unit);
        // The cast truncates toward zero, so a max of 9.9 becomes 9.
        dialog.setMax((int) max);
        dialog.setProgress((int) value);
    }

    public final ProgressDialog dialog;
    public final String unit;
    public final double max;
    public final double value;
}
