/*
 * Receives a saved XMP sidecar, its preference entry and an optional template, and routes them by
 * index. The develop screen first applies the template to the selection, then takes the sidecar as
 * its own and refreshes. A preset button instead stores the sidecar on its source object and shows
 * the preference name as its label.
 */
package com.elrelia.component.activity;

import android.widget.Button;

import app.crop.XmpTemplate;
import app.crop.XmpSidecar;
import app.gallery.ViewHelper;
import com.elrelia.component.persistence.PreferenceRef;

public final class XmpSavedCallback extends ViewHelper {
    public final int index;
    public final Object holder;

    public XmpSavedCallback(final Object holder, final int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void onXmpSaved(final XmpSidecar xmpSidecar, final PreferenceRef preferenceRef, final XmpTemplate preset) {
        final int kind = this.index;
        final Object bridge = this.holder;
        // Kind 0 is the develop screen and any other kind is the batch rating's preset button (an
        // ActionClickListener of kind 3). The holder is cast to match.
        switch (kind) {
            case 0: {
                final Develop develop = (Develop) bridge;
                // Without a template, only the current image changes. ForwardingCallback of kind 0
                // calls applyTemplate on each sidecar it is given.
                if (preset != null) {
                    final ForwardingCallback callback = new ForwardingCallback(preset, 0);
                    final int[] initTable = Develop.PANEL_IDS;
                    develop.applyToSelection(callback);
                }
                develop.setSidecar(xmpSidecar);
                // The sidecar goes to updateDevelop with no request object, unlike
                // DevelopUpdateRunnable, which passes a null sidecar and a request.
                develop.updateDevelop(xmpSidecar, null);
                return;
            }

            default: {
                final ActionClickListener selector = (ActionClickListener) bridge;
                ((com.google.android.gms.internal.consent_sdk.p_2) selector.source).g = xmpSidecar;
                ((Button) selector.value).setText(preferenceRef.name);
            }
        }
    }
}
