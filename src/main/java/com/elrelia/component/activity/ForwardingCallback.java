package com.elrelia.component.activity;

import com.google.android.gms.internal.mlkit_vision_common.c6_2;

import app.crop.XmpTemplate;
import app.crop.XmpSidecar;

/**
 * Applies the sidecar by kind: 0 means the target is an XmpTemplate, and any other kind means a
 * WhiteBalanceClickListener.
 */
public final class ForwardingCallback extends c6_2 {
    public final int kind;
    public final Object target;

    public ForwardingCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(final XmpSidecar xmp) {
        switch (kind) {
            case 0: {
                ((XmpTemplate) target).applyTemplate(xmp);
                return;
            }

            default: {
                ((WhiteBalanceClickListener) target).applyPreset(xmp);
            }
        }
    }
}
