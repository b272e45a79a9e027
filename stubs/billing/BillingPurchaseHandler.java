package billing;

import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.PurchasesResponseListener and
 * PurchasesUpdatedListener: told the purchases a query found, or the
 * outcome of a purchase flow.
 */
public interface BillingPurchaseHandler {
    void onPurchasesResult(BillingKey billingResult, List list);
}
