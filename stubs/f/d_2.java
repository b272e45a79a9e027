package f;

import android.app.AlertDialog;

/**
 * Stand-in for androidx.appcompat.app.AlertController: the dialog (b) a
 * list click of its AlertParams is reported to; the framework's AlertDialog does the work.
 */
public final class d_2 {
    public final AlertDialog b;

    public d_2(AlertDialog dialog) {
        this.b = dialog;
    }
}
