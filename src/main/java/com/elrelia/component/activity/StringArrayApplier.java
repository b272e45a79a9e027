/*
 * Sets a lens profile name on an XMP sidecar. Its a override takes the entry at the index fixed at
 * construction from the stored array and gives it to the sidecar passed in.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

public final class StringArrayApplier extends com.google.android.gms.internal.mlkit_vision_common.c6_2 {
    public final String[] values;
    public final int index;

    public StringArrayApplier(int index, String[] strArr) {
        this.values = strArr;
        this.index = index;
    }

    @Override
    public final void a(XmpSidecar xmpSidecar) {
        xmpSidecar.setLensProfileName(this.values[this.index]);
    }
}
