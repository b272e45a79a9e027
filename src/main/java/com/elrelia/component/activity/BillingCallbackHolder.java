package com.elrelia.component.activity;

import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import billing.BillingKey;
import billing.ProductDetailsHandler;
import store.StoreProduct;

/**
 * A callback of several owners, chosen by kind. Kind 0: the product answers of Gallery2's
 * purchase options (ClickDispatcher kind 8); each query's products are kept on the Gallery2, and
 * when the last of the pending queries (first, an AtomicInteger) has answered, second (a
 * LicenseDialogTask) runs on the UI thread to show them.
 */
public final class BillingCallbackHolder implements ProductDetailsHandler {
    public final Object owner;
    public final int kind;
    public final Object first;
    public final Object second;

    public BillingCallbackHolder(Object owner, int kind, Object first, Object second) {
        this.owner = owner;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onProductsResult(BillingKey billingResult, List products) {
        if (kind != 0) {
            return;
        }
        Gallery2 gallery = (Gallery2) owner;
        Log.d("billing", "products: code=" + billingResult.responseCode + " size=" + (products == null ? 0 : products.size()));
        if (billingResult.responseCode == BillingKey.OK && products != null) {
            for (Object o : products) {
                StoreProduct product = (StoreProduct) o;
                if ("full_version".equals(product.productId)) {
                    gallery.lifetimeProduct = product;
                } else if ("full_version_yearly".equals(product.productId)) {
                    gallery.yearlyProduct = product;
                    gallery.yearlyPrice = product.getOfferDetails();
                } else if ("full_version_quarterly".equals(product.productId)) {
                    gallery.quarterlyProduct = product;
                    gallery.quarterlyPrice = product.getOfferDetails();
                }
            }
        }
        if (((AtomicInteger) first).decrementAndGet() == 0) {
            gallery.runOnUiThread((Runnable) second);
        }
    }
}
