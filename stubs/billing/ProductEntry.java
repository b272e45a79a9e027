package billing;

/**
 * Stand-in for com.android.billingclient.api.QueryProductDetailsParams.Product: one product id
 * and its type ("inapp" or "subs") to query.
 */
public final class ProductEntry {
    public final String productId;
    public final String productType;

    public ProductEntry(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    @Override
    public String toString() {
        return productId;
    }
}
