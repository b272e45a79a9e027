/*
 * Builds an alert dialog with a primary and a secondary progress bar from an inflated layout. Each
 * setter writes to its bar and then posts an empty message to ProgressTextHandler, which updates
 * the labels. While a bar is missing from the layout, the value is held in a pending field
 * instead. The dialog is created at the end of the constructor, after the inflated view is placed
 * in the builder's params.
 */
package app.ui;

import dialog.DialogBuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import android.app.AlertDialog;
import alert.AlertParams;

import java.text.NumberFormat;

public final class DoubleProgressDialog {

    public final AlertDialog dialog;
    public final DialogBuilder builder;
    public final ProgressTextHandler handler;
    public final View view;
    public final ProgressBar progressBar;

    public final ProgressBar secondaryProgressBar;
    public final TextView secondaryProgressText;
    public final LinearLayout progressView;

    public final TextView secondaryNumberText;
    public final TextView secondaryPercentText;
    public final TextView percentText;
    public final TextView progressNumberText;
    /**
     * No fraction digits, so a ratio of 0.456 shows as 46%.
     */
    public final NumberFormat percentFormat;
    /**
     * Two-integer patterns for the number labels, as in 3/10 for 3 of 10; secondaryFormat is not
     * final and can be replaced.
     */
    public final String progressFormat;
    public String secondaryFormat;

    /**
     * Values kept while the matching bar is absent.
     */
    public int pendingMax;
    public int pendingProgress;
    public int pendingSecondaryProgress;
    public int pendingIncrement;
    public int pendingSecondaryIncrement;
    public CharSequence pendingMessage;

    public DoubleProgressDialog(Context context) {
        builder = new DialogBuilder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        handler = new ProgressTextHandler(this);
        view = layoutInflater.inflate(R.layout.alert_dialog_double_progress, null);
        progressBar = view.findViewById(R.id.progressDoubleDialog);
        secondaryProgressBar = view.findViewById(R.id.secondaryProgressDoubleDialog);
        secondaryProgressText = view.findViewById(R.id.secondaryProgressTextDoubleDialog);
        progressNumberText = view.findViewById(R.id.progress_numberDoubleDialog);
        progressView = view.findViewById(R.id.progress_view);
        progressFormat = "%d/%d";
        secondaryFormat = "%d/%d";
        percentText = view.findViewById(R.id.progress_percentDoubleDialog);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
        secondaryNumberText = view.findViewById(R.id.secondary_progress_numberDoubleDialog);
        secondaryPercentText = view.findViewById(R.id.secondary_progress_percentDoubleDialog);
        // The view must be in the params before create runs, since the dialog is built from them.
        AlertParams a = (AlertParams) this.builder.params;
        a.view = view;

        if (pendingMax > 0) {
            if (progressBar != null) {
                progressBar.setMax(pendingMax);
                updateDialog();
            } else
                pendingMax = pendingMax;
        }

        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }

        if (pendingSecondaryProgress > 0) {
            if (secondaryProgressBar != null) {
                secondaryProgressBar.setProgress(pendingSecondaryProgress);
                updateDialog();
            }
            else
                pendingSecondaryProgress = pendingSecondaryProgress;
        }

        if (pendingIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementProgressBy(pendingIncrement);
                updateDialog();
            }
            else
                pendingIncrement *= 2;
        }

        if (pendingSecondaryIncrement > 0) {
            if (secondaryProgressBar != null) {
                secondaryProgressBar.incrementProgressBy(pendingSecondaryIncrement);
                updateDialog();
            }
            else
                pendingSecondaryIncrement *= 2;
        }

        if (pendingMessage != null) {
            if (progressBar != null)
                a.message = pendingMessage;
            else
                pendingMessage = pendingMessage;
        }

        // Determinate mode, so the bar shows the values set on it.
        if (progressBar != null)
            progressBar.setIndeterminate(false);
        updateDialog();
        dialog = builder.create();
    }

    /**
     * Only posts message 0; the label text is updated by the handler when it processes the
     * message, not here.
     */
    public void updateDialog() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Writes to the primary bar and asks for a label refresh; without the bar, the value waits in
     * pendingProgress.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            updateDialog();
        }
        else
            pendingProgress = value;
    }

    /** Like setProgress, for the secondary bar; kept in pendingSecondaryProgress without it. */
    public void setSecondaryProgress(int value) {
        if (secondaryProgressBar != null) {
            secondaryProgressBar.setProgress(value);
            updateDialog();
        }
        else
            pendingSecondaryProgress = value;
    }
}
