/*
 * Subclasses supply the edit in a. Because a returns nothing, the edit has to act on the
 * XmpSidecar handed to it.
 */
package com.google.android.gms.internal.mlkit_vision_common;

import app.crop.XmpSidecar;

/**
 * One edit to apply to a sidecar; Develop runs it on the sidecars of the other selected images
 * (BackgroundTask kind 0), each of which is saved afterwards.
 */
public abstract class c6_2 {
    public abstract void a(XmpSidecar sidecar);
}
