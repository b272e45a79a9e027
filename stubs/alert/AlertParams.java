/*
 * Only holds what the builder was told; AppCompat's AlertParams also applies these settings to the
 * dialog, which this stub does not.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for androidx.appcompat.app.AlertController.AlertParams: what a dialog builder has been
 * told, applied by dialog.DialogBuilder when it creates the dialog.
 */
public class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public View view;
    public View customView;
    public boolean cancelable = true;
    public CharSequence[] items;
    public boolean[] checkedItems;
    public boolean multiChoice;
    public DialogInterface.OnClickListener clickListener;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    public DialogInterface.OnMultiChoiceClickListener checkboxListener;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener onDismissListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
