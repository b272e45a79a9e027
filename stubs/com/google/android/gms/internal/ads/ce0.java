package com.google.android.gms.internal.ads;

import java.util.ArrayDeque;

/** Stand-in for the Mobile Ads signal cache: newest entries first in a. */
public class ce0 {
    public final ArrayDeque<Object> a = new ArrayDeque<>();
}
