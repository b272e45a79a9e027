package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.android.billingclient.api.Purchase: one owned
 * purchase. a() is getProducts() under the name the app's code calls. Only a test's own call
 * (store.StoreClient.setTestPurchases) makes one exist.
 */
public final class Purchase {
    /** Purchase.PurchaseState values. */
    public static final int UNSPECIFIED_STATE = 0;
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;

    public final List<String> products;
    public final String orderId;
    public final String purchaseToken;
    public final int purchaseState;
    public final boolean acknowledged;

    /** A completed, acknowledged purchase. */
    public Purchase(List<String> products, String orderId, String purchaseToken) {
        this(products, orderId, purchaseToken, PURCHASED, true);
    }

    public Purchase(List<String> products, String orderId, String purchaseToken, int purchaseState, boolean acknowledged) {
        // Built from a list here, while the billing library builds a Purchase from its JSON and
        // signature.
        this.products = new ArrayList<>(products);
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** getProducts(): the product ids this purchase covers. */
    public List<String> a() {
        return products;
    }
}
