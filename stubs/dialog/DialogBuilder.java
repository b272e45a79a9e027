/*
 * create() copies params into the framework builder; changes made after it reach no dialog, and
 * items are checkboxes only when multiChoice is set.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import alert.AlertParams;

/**
 * Stand-in for com.google.android.material.dialog.MaterialAlertDialogBuilder: the framework's
 * AlertDialog.Builder, plus the {@code params} that callers fill in directly.
 */
public class DialogBuilder extends AlertDialog.Builder {
    public final Object params;

    public DialogBuilder(Context context) {
        super(context);
        params = new AlertParams(context);
    }

    @Override
    public AlertDialog create() {
        AlertParams p = (AlertParams) params;
        if (p.title != null) {
            setTitle(p.title);
        }
        if (p.message != null) {
            setMessage(p.message);
        }
        if (p.view != null) {
            setView(p.view);
        } else if (p.customView != null) {
            setView(p.customView);
        }
        setCancelable(p.cancelable);
        if (p.items != null) {
            DialogInterface.OnMultiChoiceClickListener multi =
                    p.multiChoiceListener != null ? p.multiChoiceListener : p.checkboxListener;
            if (p.multiChoice) {
                setMultiChoiceItems(p.items, p.checkedItems, multi);
            } else {
                setItems(p.items, p.clickListener);
            }
        }
        if (p.onCancelListener != null) {
            setOnCancelListener(p.onCancelListener);
        }
        if (p.onDismissListener != null) {
            setOnDismissListener(p.onDismissListener);
        }
        return super.create();
    }
}
