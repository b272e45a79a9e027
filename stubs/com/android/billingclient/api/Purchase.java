package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.Purchase (Play Billing is not served): one owned
 * purchase. a() is getProducts() under the name the app's code calls. Only a test's own call
 * (store.StoreClient.setTestPurchases) makes one exist.
 */
public final class Purchase {
    public final List<String> products;
    public final String orderId;
    public final String purchaseToken;

    public Purchase(List<String> products, String orderId, String purchaseToken) {
        this.products = new ArrayList<>(products);
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    /** getProducts(): the product ids this purchase covers. */
    public List<String> a() {
        return products;
    }
}
