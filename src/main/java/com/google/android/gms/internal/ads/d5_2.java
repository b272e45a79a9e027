/*
 * A mutable holder of four values; the constructor fills only b and d, and a and c stay null until
 * set.
 */
package com.google.android.gms.internal.ads;

/**
 * Four values (a..d), merged by R8 from several holders. As the About screen's benchmark result
 * dialog: b = the result in ms, d = the run (com.elrelia.component.activity.ActivityHolder).
 */
public final class d5_2 {
    public Object a;
    public long b;
    public Object c;
    public Object d;

    public d5_2(long b, Object d) {
        this.b = b;
        this.d = d;
    }
}
