package billing;

/**
 * Stand-in for com.android.billingclient.api.BillingResult: the
 * response code of a billing call (0 OK, 1 user cancelled, 3 billing unavailable, 7 item already
 * owned) and its debug message.
 */
public final class BillingKey {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;

    public final int responseCode;
    public final String debugMessage;

    public BillingKey(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
