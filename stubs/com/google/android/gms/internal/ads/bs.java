package com.google.android.gms.internal.ads;

/**
 * Stand-in for com.google.android.gms.dynamite.DynamiteModule.VersionPolicy.SelectionResult:
 * a = local version, b = remote version, c = selection (0 none, -1 local, 1 remote).
 */
public class bs {
    public int a;
    public int b;
    public int c;
}
