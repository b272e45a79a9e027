/*
 * Dispatches a dialog button click by the kind given at construction. Kind 0 builds a web address
 * from the string in owner.c and opens it with an ACTION_VIEW intent. Any other kind shows the
 * stored benchmark result through AboutActivity.showResult.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.j0_2;

/**
Displays the results and opens the website URL for the benchmark results.
 */
public final class BenchmarkDialogListener implements DialogInterface.OnClickListener {
	public final int kind;

	public final j0_2 owner;

	public BenchmarkDialogListener(final j0_2 owner_, final int kind_) {
		super();

		kind=kind_;

		owner=owner_;
	}

	@Override
	public final void onClick(final DialogInterface d, final int c) {
		// The dialog and button arguments are ignored; only kind picks the action.
		switch (kind) {
			default:
				// Every non-zero kind casts owner.d to ActivityHolder and reads the activity,
				// result, user and device info from it.
				final ActivityHolder holder = ((ActivityHolder) owner.d);

				AboutActivity.showResult(holder.activity, holder.result, holder.user,  holder.deviceInfo);
				break;

			case 0:
				final Intent intent =
						new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/benchmarks?id=" + (String) owner.c));

				((ActivityHolder) owner.d).activity.startActivity(intent);
		}
	}
}
