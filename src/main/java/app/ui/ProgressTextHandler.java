/*
 * Main-thread Handler that rewrites a DoubleProgressDialog's count and percent labels from the
 * current values of its primary and secondary progress bars. Because it is tied to the main
 * looper, messages sent from any thread land on the UI thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0 (DoubleProgressDialog.updateDialog) refreshes the dialog's count and percent texts
 * from its two progress bars, for example "3/10" and "30%".
 */
public final class ProgressTextHandler extends Handler {
    public final DoubleProgressDialog dialog;

    public ProgressTextHandler(DoubleProgressDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what != 0) {
            return;
        }
        DoubleProgressDialog d = dialog;
        if (d.progressBar != null) {
            int progress = d.progressBar.getProgress();
            int max = d.progressBar.getMax();
            if (d.progressNumberText != null) {
                d.progressNumberText.setText(String.format(d.progressFormat, progress, max));
            }
            // The percent is written only when max is above zero, so a bar without a maximum never
            // shows NaN or Infinity; progress 3 of max 10 formats 0.3.
            if (d.percentText != null && max > 0) {
                d.percentText.setText(d.percentFormat.format((double) progress / max));
            }
        }
        if (d.secondaryProgressBar != null) {
            int progress = d.secondaryProgressBar.getProgress();
            int max = d.secondaryProgressBar.getMax();
            if (d.secondaryNumberText != null) {
                d.secondaryNumberText.setText(String.format(d.secondaryFormat, progress, max));
            }
            if (d.secondaryPercentText != null && max > 0) {
                // The secondary bar reuses the primary percentFormat; only its count format
                // differs.
                d.secondaryPercentText.setText(d.percentFormat.format((double) progress / max));
            }
        }
    }
}
