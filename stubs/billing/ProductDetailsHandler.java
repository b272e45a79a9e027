package billing;

import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.ProductDetailsResponseListener: told the
 * store.StoreProduct entries a product query found.
 */
public interface ProductDetailsHandler {
    void onProductsResult(BillingKey billingResult, List products);
}
