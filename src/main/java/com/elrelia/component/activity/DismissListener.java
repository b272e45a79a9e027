/*
 * Click listener that cancels the dialog on every click; each case of option, including the
 * default, does the same cancel, so its value does not change the result.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class DismissListener
        implements DialogInterface.OnClickListener {
    public final int option;

    public DismissListener(int i) {
        this.option = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.option) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                dialogInterface.cancel();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.cancel();
        }
    }
}
