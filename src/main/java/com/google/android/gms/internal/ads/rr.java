/*
 * Immutable pair assigned once by the constructor; nothing here validates the count or derives
 * either value.
 */
package com.google.android.gms.internal.ads;

/**
 * Layout of the sidebar folder list (app.gallery2.FolderListAdapter): a = number of root folders,
 * b = whether the network entry is shown.
 */
public final class rr {
    public final int a;
    public final boolean b;

    public rr(int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
