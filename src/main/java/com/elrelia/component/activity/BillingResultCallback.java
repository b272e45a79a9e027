/*
 * Handles a billing result by reading its response code from the BillingKey. On code zero it posts
 * a GalleryTaskRunnable, carrying this callback's start and end times, to the UI thread of the
 * Gallery2 held in billing.d. Any other code shows the billing error toast and finishes that
 * activity.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.widget.Toast;

import billing.BillingCallbackDispatcher;
import billing.BillingKey;
import com.google.android.gms.internal.ads.pn;
import com.tssystems.photomate3.R;

public final class BillingResultCallback implements BillingCallbackDispatcher {
    public final pn billing;
    public final long startTime;
    public final long endTime;

    public BillingResultCallback(final pn billing, final long startTime, final long endTime) {
        this.billing = billing;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onBillingResult(final BillingKey billingKey) {
        final int responseCode = billingKey.responseCode;
        final pn billing = this.billing;
        // The cast requires billing.d to be a Gallery2, and throws ClassCastException for any
        // other type.
        final Activity gallery = (Gallery2) billing.d;
        if (responseCode == 0) {
            gallery.runOnUiThread(new GalleryTaskRunnable(billing, this.startTime, this.endTime, 0));
            return;
        }
        Toast.makeText(gallery, R.string.errorBilling, Toast.LENGTH_LONG).show();
        gallery.finish();
    }
}
