package com.google.android.gms.internal.mlkit_common;

import java.util.HashMap;

/** Stand-in for an ML Kit model cache (a). */
public final class l_2 {
    public static final HashMap<Object, Object> a = new HashMap<>();
}
