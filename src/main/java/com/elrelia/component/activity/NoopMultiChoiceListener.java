/*
 * Takes each item toggle of a multi-choice dialog and does nothing with it.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class NoopMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, int position, final boolean b) {
    }
}
