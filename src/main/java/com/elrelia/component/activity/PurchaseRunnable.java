package com.elrelia.component.activity;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.internal.ads.pn;

public final class PurchaseRunnable implements Runnable
{
	public final int kind;
	public final pn holder;

	public PurchaseRunnable(final pn holder, final int kind) {
		this.kind = kind;
		this.holder = holder;
	}

	@Override
	public void run() {
		// Kind 0 (an owned purchase of the full version) unlocks the licence; kinds 0 and default
		// prepare and close the gallery. Kind 1 shows a toast and then closes.
		switch(kind){
		case 0:
			final Gallery2 gallery = (Gallery2) holder.d;
			final String[] array = Gallery2.ITEMS;
			Gallery2.licensed = true;
			gallery.prepareFinish();
			gallery.finish();
			break;

		case 1:
			final Activity activity = (Gallery2) holder.d;
			Toast.makeText(activity, (CharSequence) "Test purchase succeeded, skipping activation", 1).show();
			activity.finish();
			break;

		default:
			final Gallery2 gallery2 = (Gallery2) holder.d;
			final String[] array2 = Gallery2.ITEMS;
			gallery2.prepareFinish();
			gallery2.finish();
			break;
		}
	}
}
