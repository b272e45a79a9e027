/*
 * Implements the callback by setting the given sidecar's lens profile name to an empty string.
 */
package com.elrelia.component.activity;

import app.crop.XmpSidecar;

/** Clears the lens profile name. */
public final class EmptyTextCallback extends com.google.android.gms.internal.mlkit_vision_common.c6_2 {

	@Override
	public final void a(XmpSidecar sidecar) {
		sidecar.setLensProfileName("");
	}

}
