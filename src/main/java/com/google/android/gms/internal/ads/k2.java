/*
 * Immutable record of five values, all set by its single constructor.
 */
package com.google.android.gms.internal.ads;

/**
 * Outcome of one send-to-PC job: e = its TransferJob$Status; a = items the PC took, b = items
 * it refused; c, d = the revisions (or protocol versions) the PC needs and supports when it
 * turned the job down for them.
 */
public final class k2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;
    public final Object e;

    /**
     * The arguments arrive in a different order from the fields: status fills e, then the four
     * counts fill a to d in sequence.
     */
    public k2(Object status, int accepted, int refused, int required, int supported) {
        this.e = status;
        this.a = accepted;
        this.b = refused;
        this.c = required;
        this.d = supported;
    }
}
