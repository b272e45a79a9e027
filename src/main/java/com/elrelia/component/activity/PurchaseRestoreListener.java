/*
 * Gathers the results of several billing queries that share one success flag, one result list and
 * one pending counter. Each answer adds its purchases, sets the flag to false on a nonzero
 * response code and decrements the counter. The answer that brings the counter to zero posts the
 * combined list and the flag to the callback on the UI thread. The counter must start at the
 * number of queries, or the callback fires early or never.
 */
package com.elrelia.component.activity;

import android.util.Log;

import com.google.android.gms.internal.ads.pn;

import billing.BillingKey;
import billing.BillingPurchaseHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchaseRestoreListener implements BillingPurchaseHandler
{
	public final pn owner;
	public final AtomicBoolean success;
	public final List results;
	public final AtomicInteger pendingQueries;
	public final TaskHost callback;

	public PurchaseRestoreListener ( final pn owner, final AtomicBoolean success,
	                                 final List results, final AtomicInteger pendingQueries, final TaskHost callback )
	{
		this.owner = owner;
		this.success = success;
		this.results = results;
		this.pendingQueries = pendingQueries;
		this.callback = callback;
	}

	@Override
	public void onPurchasesResult ( final BillingKey billingResult, final List list )
	{
		Log.d ( "billing", "restore query: code=" + billingResult.responseCode + " size=" + list.size () );
		if ( billingResult.responseCode != 0 )
			this.success.set ( false );
		this.results.addAll ( list );
		// Hand the collected purchases to the UI once the last query has answered
		if ( this.pendingQueries.decrementAndGet () == 0 )
			( (Gallery2) this.owner.d ).runOnUiThread ( () -> this.callback.onRestoreResult ( this.results, this.success.get () ) );
	}
}
