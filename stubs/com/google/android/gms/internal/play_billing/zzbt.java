package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Play Billing's immutable list: zzk = empty, zzj = copy of a collection. */
public final class zzbt extends AbstractList<Object> {
    private final ArrayList<Object> items;

    private zzbt(Collection<?> items) {
        this.items = new ArrayList<>(items);
    }

    public static zzbt zzk() {
        return new zzbt(new ArrayList<>());
    }

    public static zzbt zzj(Collection<?> items) {
        return new zzbt(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
