/*
 * Predicate with two uses chosen by mode. Mode 0 keeps local corrections that are
 * SegmentationCorrection instances. Any other mode keeps purchases whose a() result contains
 * "android.test.purchased".
 */
package com.elrelia.component.activity;

import com.android.billingclient.api.Purchase;

import java.util.function.Predicate;

import app.xmp.corrections.LocalCorrection;
import app.xmp.corrections.SegmentationCorrection;

public final class PurchasePredicate implements Predicate {
    public final int mode;

    public PurchasePredicate(int i) {
        this.mode = i;
    }

    /**
     * The raw Predicate takes Object, so passing the wrong type for the mode throws
     * ClassCastException.
     */
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 0:
                LocalCorrection localCorrection = (LocalCorrection) obj;
                int[] iArr = Develop.PANEL_IDS;
                return localCorrection instanceof SegmentationCorrection;
            default:
                Purchase purchase = (Purchase) obj;
                boolean isTestPurchase = purchase.a().contains("android.test.purchased");
                return isTestPurchase;
        }
    }
}
