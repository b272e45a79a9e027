/*
 * Plain mutable holder with no behaviour. Each dialog instance keeps its own values in a through
 * j. k is static, so it holds one value for the whole process, overwritten by whichever dialog
 * sets it last.
 */
package com.google.android.gms.internal.consent_sdk;

import android.view.View;

import com.google.android.gms.location.places.internal.PlaceEntity;

import java.util.List;

/**
 * The state of the batch rating dialog (rating, label, keywords, title, description, location or
 * an XMP preset applied to every file on the clipboard): a = the keywords to add, b = the title,
 * c = the description, d = the "choose location" button, e = the context, f = the activity,
 * g = the XMP preset to apply (an XmpSidecar), h = the listener for the end of the batch (run on
 * the UI thread when it is a Runnable), i = the dialog's cancel listener, j = the listener told
 * when the batch starts. The picked location k is static, so it is shared by every batch dialog
 * until it is cleared.
 */
public final class p_2 {
    public static PlaceEntity k;

    public List a;
    /**
     * b and c start as empty strings rather than null, so a fresh instance already reads as having
     * no title and no description.
     */
    public String b = "";
    public String c = "";
    public View d;
    public Object e;
    public Object f;
    public Object g;
    public Object h;
    public Object i;
    public Object j;
}
