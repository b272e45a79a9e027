/*
 * Dialog button handler whose behaviour is fixed by the kind given at construction, not by the
 * pressed button.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int which;

	public DialogClickListener(int which){
		this.which = which;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int n) {
		switch (which) {
		case 0:
            final int mode = Gallery.DEFAULT_MODE;
	    break;
		case 1:
	    break;
		case 2:
            dialog.cancel();
	    break;
		default:
            dialog.cancel();
	    break;
        }
	}
}
