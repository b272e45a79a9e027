/*
 * Runnable that refreshes a GalleryFragment and then cancels the given dialog. Mode 0 updates the
 * title and filter controls only when the fragment is a library. Any other mode also reloads the
 * list.
 */
package com.elrelia.component.activity;

import app.gallery.Cancelable;

public final class DeferredDialogAction implements Runnable {

	public final int mode;
	public final GalleryFragment owner;
	public final Cancelable dialog;

	public DeferredDialogAction(GalleryFragment owner, Cancelable dialog, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		GalleryFragment owner = this.owner;
		switch (mode) {
			case 0:
				if (owner.isLibrary()) {
					GalleryFragment.updateTitle(owner);
					owner.setupFilterControls();
				}
				dialog.cancel();
				break;
			default:
				owner.setupFilterControls();
				owner.reloadList();
				dialog.cancel();
				break;
		}
	}
}
