/*
 * Clears the queue's visible flag on dismiss first, since showNextError does nothing while it is
 * set, and then shows the next error.
 */
package app.gallery;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
	public final ErrorDialogQueue owner;

	public DismissListener(final ErrorDialogQueue owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		owner.visible = false;
		owner.showNextError();
	}
}
