package billing;

/**
 * Stand-in for com.android.billingclient.api.BillingClientStateListener: told the result of
 * connecting the billing client.
 */
public interface BillingCallbackDispatcher {
    /**
     * Has no disconnect callback, unlike BillingClientStateListener.
     */
    void onBillingResult(BillingKey billingKey);
}
