/*
 * Cancel handler for dialogs whose reaction depends on mode: it closes a Gallery, interrupts a
 * DevelopHolder2, or finishes a mapview. Only mode 1 also dismisses the dialog itself.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * The mode must match the runtime type of target, because each branch casts it; a mismatch
     * throws ClassCastException.
     */
    public final int mode;
    public final Object target;
    
    public DismissCancelListener(final Object target, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0: {
                ((Gallery)this.target).close();
                return;
            }
            case 1: {
                ((DevelopHolder2)this.target).interrupt();
                dialogInterface.dismiss();
                return;
            }
            case 2: {
                ((mapview)this.target).finish();
                return;
            }
            default: {
                ((DevelopHolder2)this.target).interrupt();
                return;
            }
        }
    }
}
