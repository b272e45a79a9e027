/*
 * Wraps a billing client for a Gallery2 and also acts as the client's purchase listener. connect
 * starts the connection and gives BillingResultCallback a start time and a deadline.
 * onPurchasesResult passes the flow's purchases to processPurchases, which decides whether an
 * unlock runs on the UI thread. The Gallery2 constructor must have run before connect, since it
 * creates the client in a.
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.elrelia.component.activity.BillingResultCallback;
import com.elrelia.component.activity.Gallery2;
import com.elrelia.component.activity.PurchaseLogger;
import com.elrelia.component.activity.PurchasePredicate;
import com.elrelia.component.activity.PurchaseRunnable;
import com.elrelia.component.activity.PurchaseSkuFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import billing.BillingKey;
import billing.BillingPurchaseHandler;
import store.StoreClient;

/**
 * Four values (a..d), merged by R8 from several holders. As Gallery2's billing wrapper: a = the
 * billing client (store.StoreClient), c = the app's product ids, d = the Gallery2 it works for; it
 * is also the client's purchase listener. (androidx.activity.d_2 kind 21 uses it as a transport
 * holder with d = the event store.)
 */
public final class pn implements BillingPurchaseHandler {
    /** How long the billing connection may take before the start is reported as slow. */
    public static final long CONNECT_TIMEOUT_MS = 10_000L;

    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public pn() {
    }

    public pn(Gallery2 gallery) {
        this.d = gallery;
        // d and c are set before the client is created, because this is handed to the client as
        // its listener.
        this.c = Arrays.asList("full_version", "full_version_quarterly", "full_version_yearly");
        this.a = new StoreClient(gallery, this);
    }

    /** Connects the billing client; BillingResultCallback continues on success. */
    public final void connect() {
        // The deadline is start plus CONNECT_TIMEOUT_MS. For example, a start at 5000 ms gives a
        // deadline of 15000 ms.
        long start = System.currentTimeMillis();
        ((StoreClient) a).startConnection(new BillingResultCallback(this, start, start + CONNECT_TIMEOUT_MS));
    }

    public final void disconnect() {
        // The instanceof check skips the call when a holds no client, as after the no-argument
        // constructor.
        if (a instanceof StoreClient) {
            ((StoreClient) a).endConnection();
        }
    }

    /**
     * Handles the purchases found for the app's products; false when there are none. An owned,
     * acknowledged purchase of them unlocks the licence (PurchaseRunnable kind 0); a test purchase
     * (android.test.purchased) is reported and not activated.
     */
    public final boolean processPurchases(List owned) {
        if (owned == null || owned.isEmpty()) {
            return false;
        }
        // A purchase is kept only when PurchaseSkuFilter kind 2 accepts it, its state is PURCHASED
        // and it is acknowledged. Pending or unacknowledged purchases are left out.
        List ours = (List) owned.stream().filter(new PurchaseSkuFilter(this, 2))
                .filter(p -> ((Purchase) p).getPurchaseState() == Purchase.PURCHASED && ((Purchase) p).isAcknowledged())
                .collect(Collectors.toList());
        Gallery2 gallery = (Gallery2) d;
        // At an ordinary start a test purchase is not reported: the start goes on as with nothing owned.
        List tests = gallery.checkingLicence ? new ArrayList() : (List) owned.stream().filter(new PurchasePredicate(1)).collect(Collectors.toList());
        if (ours.isEmpty() && tests.isEmpty()) {
            return false;
        }
        ours.forEach(new PurchaseLogger());
        // Kind 1 is chosen whenever any test purchase was found, even beside real ones; kind 0 is
        // used only when tests is empty. For example, one acknowledged purchase that passes the
        // filter and no test purchase runs kind 0.
        gallery.runOnUiThread(new PurchaseRunnable(this, tests.isEmpty() ? 0 : 1));
        return true;
    }

    /** The end of a purchase flow. */
    @Override
    public void onPurchasesResult(BillingKey billingResult, List list) {
        Log.d("billing", "purchase flow: code=" + billingResult.responseCode);
        final Gallery2 gallery = (Gallery2) d;
        // Success needs an OK code, a non-null list and at least one usable purchase. An OK result
        // whose purchases are all pending makes processPurchases return false, and the flow
        // continues below.
        if (billingResult.responseCode == BillingKey.OK && list != null && processPurchases(new ArrayList<Purchase>(list))) {
            return;
        }
        // A cancelled flow is reported as a cancellation. Every other code, and any OK result that
        // unlocked nothing, reaches showBillingError.
        if (billingResult.responseCode == BillingKey.USER_CANCELED) {
            gallery.runOnUiThread(gallery::onDialogCanceled);
            return;
        }
        gallery.runOnUiThread(gallery::showBillingError);
    }
}
