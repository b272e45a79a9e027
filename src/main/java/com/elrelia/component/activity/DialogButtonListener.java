package com.elrelia.component.activity;

import android.content.DialogInterface;

import com.elrelia.component.view.LibrarySpinnerDates;

/**
 * Dialog button handler of several owners, chosen by kind.
 * Kind 9: the grouping mode picked for a LibrarySpinnerDates (which = index into its modeNames);
 * the spinner then acts as a list and its mode listener reloads the values.
 * Kind 5: SendToPcActivity's manual host (first = port field, second = host field).
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogButtonListener(Object owner, int kind) {
        this(owner, kind, null, null);
    }

    public DialogButtonListener(Object owner, int kind, Object first, Object second) {
        this.owner = owner;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 9: {
                LibrarySpinnerDates spinner = (LibrarySpinnerDates) owner;
                spinner.setFilterId(which);
                spinner.setModeSet(true);
                if (spinner.modeListener != null) {
                    spinner.modeListener.run();
                }
                break;
            }
            default:
                throw new IllegalStateException("DialogButtonListener kind " + kind + " is not handled");
        }
    }
}
