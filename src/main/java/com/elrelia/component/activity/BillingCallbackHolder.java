/*
 * One class serves two callbacks, the store's product answer and a popup menu's choice, and each
 * casts owner, first and second differently. Product answers fill fields on the Gallery2 and count
 * down a shared counter; only the answer that brings the counter to zero runs the follow-up.
 */
package com.elrelia.component.activity;

import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.filebrowser.ExtendedFile;
import app.gallery2.ItemList;
import billing.BillingKey;
import billing.ProductDetailsHandler;
import store.StoreProduct;

/**
 * A callback of several owners, chosen by kind. Kind 0: the product answers of Gallery2's
 * purchase options (ClickDispatcher kind 8); each query's products are kept on the Gallery2, and
 * when the last of the pending queries (first, an AtomicInteger) has answered, second (a
 * LicenseDialogTask) runs on the UI thread to show them. Kind 1: the preview pane's More popup of a
 * GalleryFragment; the chosen entry acts on second, the previewed item, marked in first, its
 * adapter.
 */
public final class BillingCallbackHolder implements ProductDetailsHandler, PopupMenu.OnMenuItemClickListener {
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
        // Only kind 0 handles product answers; other kinds return without touching the counter.
        if (kind != 0) {
            return;
        }
        Gallery2 gallery = (Gallery2) owner;
        Log.d("billing", "products: code=" + billingResult.responseCode + " size=" + (products == null ? 0 : products.size()));
        // A failed or empty answer stores nothing but still counts down below.
        if (billingResult.responseCode == BillingKey.OK && products != null) {
            for (Object o : products) {
                StoreProduct product = (StoreProduct) o;
                // Products are matched by id and unknown ids are ignored. The lifetime product
                // stores no separate price, while the yearly and quarterly ones store their offer
                // details.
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
        // decrementAndGet is atomic, so when all expected answers arrive, even on different
        // threads, exactly one of them sees zero. The follow-up is then posted to the UI thread.
        if (((AtomicInteger) first).decrementAndGet() == 0) {
            gallery.runOnUiThread((Runnable) second);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // kind is not checked here, so owner must be a GalleryFragment, first the adapter and
        // second the item.
        GalleryFragment fragment = (GalleryFragment) owner;
        GalleryFragment.markCurrentFolder((ItemList) first, (ExtendedFile) second);
        // The item is marked before delegating, so the fragment's action handler acts on it.
        return fragment.onActionItemClicked(item);
    }
}
