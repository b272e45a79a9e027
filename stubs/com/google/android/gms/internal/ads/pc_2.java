package com.google.android.gms.internal.ads;

/**
 * Stand-in for the Firebase transport uploader (R8 moved it into this package): it holds
 * the event stores it cleans up (c) and reports dropped events to (i).
 */
public final class pc_2 {
    public Object c;
    public Object i;
}
