/*
 * Consumer that logs, under the billing tag, the first entry of each purchase's a() list.
 */
package com.elrelia.component.activity;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.function.Consumer;

public final class PurchaseLogger implements Consumer {

	@Override
	public final void accept(Object purchase) {
		Log.d("billing", "purchase " + ((Purchase) purchase).a().get(0));
	}
}
