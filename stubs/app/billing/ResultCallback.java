package app.billing;

import billing.BillingKey;

/** Stand-in for a Play Billing listener that gets only a result (e.g. acknowledge). */
public interface ResultCallback {
    void onResult(BillingKey outcome);
}
