package app.billing;

import android.util.Log;

import billing.BillingKey;

import com.google.android.gms.internal.play_billing.zzie;

/** Stand-in for Play Billing's client internals: only its failure logging is used. */
public class BillingConnection {
    public void logFailure(zzie reason, int operation, BillingKey outcome) {
        Log.w("BillingClient", "operation " + operation + " failed: " + reason + " " + outcome.responseCode);
    }
}
