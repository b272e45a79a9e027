/*
 * Dialog cancel listener that takes no action, for dialogs whose cancellation needs no follow-up.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class CancelListener
        implements DialogInterface.OnCancelListener {

    public CancelListener() {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // do nothing

    }
}
