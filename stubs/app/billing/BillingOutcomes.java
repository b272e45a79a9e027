package app.billing;

import billing.BillingKey;

/** Stand-in for Play Billing's BillingResults constants. */
public final class BillingOutcomes {
    /** SERVICE_TIMEOUT (-3). */
    public static final BillingKey serviceTimeout = new BillingKey(-3, "Timeout communicating with service.");
}
