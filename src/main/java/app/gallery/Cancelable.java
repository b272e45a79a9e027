/*
 * Wraps a DialogBuilder whose view is a vertical layout holding a message TextView above a
 * horizontal ProgressBar. The AlertDialog is created lazily on the first show(). Until then,
 * cancel and dismiss do nothing and the title goes only to the builder. The message and progress
 * views live inside the dialog, so changing them updates it while it is shown.
 */
package app.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dialog.DialogBuilder;

/**
 * Progress dialog built on the dialog builder: a message above a progress bar, indeterminate or
 * counting up to max. Title and the builder's params are set before show(); message and progress
 * may change while it is shown.
 */
public class Cancelable {
    public final DialogBuilder builder;
    public AlertDialog dialog;
    public final TextView messageView;
    public final ProgressBar progressBar;

    public Cancelable(Context context) {
        this.builder = new DialogBuilder(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 20, 40, 20);
        this.messageView = new TextView(context);
        // The horizontal style is needed for counted progress; setIndeterminate switches it to
        // indeterminate.
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(this.messageView);
        layout.addView(this.progressBar);
        this.builder.setView(layout);
    }

    public void setTitle(int title) {
        this.builder.setTitle(title);
        // The title goes to the builder for a later create() and, once the dialog exists, to the
        // live dialog as well.
        if (this.dialog != null) {
            this.dialog.setTitle(title);
        }
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.progressBar.setIndeterminate(indeterminate);
    }

    public void setMax(int max) {
        this.progressBar.setMax(max);
    }

    /** Sets the progress, counted up to max. */
    public void update(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void show() {
        // Created once; builder changes made after the first show, other than the title, do not
        // reach the dialog.
        if (this.dialog == null) {
            this.dialog = this.builder.create();
        }
        this.dialog.show();
    }

    public void cancel() {
        // Before the first show there is no dialog, so this does nothing.
        if (this.dialog != null) {
            this.dialog.cancel();
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
