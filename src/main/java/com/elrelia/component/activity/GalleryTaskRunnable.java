/*
 * Runnable that passes two long values to Gallery2.updateProgress for the Gallery2 held in
 * owner.d.
 */
package com.elrelia.component.activity;

import com.google.android.gms.internal.ads.pn;

public final class GalleryTaskRunnable implements Runnable {
	public final int kind;
	public final pn owner;
	public final long firstValue;
	public final long secondValue;

	public GalleryTaskRunnable(final pn owner_, final long firstValue_, final long secondValue_, final int kind_) {
		super();

		kind = kind_;

		owner = owner_;
		firstValue = firstValue_;
		secondValue = secondValue_;
	}

	@Override
	public final void run() {
		// Both branches make the same call, so the value of kind does not change what run does.
		switch (kind) {
			case 0:
				Gallery2.updateProgress(((Gallery2) owner.d), firstValue, secondValue);
				return;

			default:
				Gallery2.updateProgress(((Gallery2) owner.d), firstValue, secondValue);
				return;
		}
	}

}
