/*
 * A plain mutable holder for two ints, with no behaviour of its own; both start at 0.
 */
package com.google.android.gms.internal.ads;

/**
 * Two ints. When a send-to-PC session finishes: a = items the PC took (-1 when it did not say),
 * b = items it refused; for app.view.ViewBridge: an item's left and top.
 */
public class c0_2 {
    public int a;
    public int b;
}
