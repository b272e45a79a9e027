/*
 * Predicate whose mode is chosen by kind. Kinds 0 and 1 hold a Purchase and test whether the list
 * from its a() contains the given string. Any other kind holds a pn and tests a Purchase by
 * checking the strings in holder.c against a kind 1 filter built on that purchase.
 */
package com.elrelia.component.activity;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.pn;

import java.util.List;
import java.util.function.Predicate;

public final class PurchaseSkuFilter implements Predicate {
    public final int kind;
    public final Object target;

    public PurchaseSkuFilter(final Object target, final int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean test(final Object o) {
        final int i = this.kind;
        final Object target = this.target;
        switch (i) {
            case 1: {
                final Purchase purchase = (Purchase) target;
                final String s = (String) o;
                return purchase.a().contains(s);
            }
            case 0: {
                final Purchase purchase2 = (Purchase) target;
                final String s2 = (String) o;
                return purchase2.a().contains(s2);
            }
            default: {
                final pn holder = (pn) target;
                final Purchase purchase3 = (Purchase) o;
                // A purchase matches when its a() list shares at least one entry with holder.c; an
                // empty c never matches, because anyMatch on an empty stream is false.
                return ((List) holder.c).stream().anyMatch(new PurchaseSkuFilter(purchase3, 1));
            }
        }
    }
}
