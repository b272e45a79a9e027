/*
 * Edits the mask of a sidecar through Develop's editable layer when a toggle changes. Each call
 * wraps the sidecar in a new MaskCorrection, links the handler's checkbox to the layer, and makes
 * the layer visible only while checked. The Develop reference is kept here and is also passed to
 * the parent listener.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.CheckBox;

import app.xmp.corrections.MaskCorrection;

import com.elrelia.component.view.modules.EditableLayer;

import app.crop.XmpSidecar;

public final class XmpLayerHandler extends ToggleListener {
    public final Develop develop;
    public final CheckBox checkBox;

    public XmpLayerHandler(Develop develop, CheckBox check) {
        super(develop);
        this.develop = develop;
        this.checkBox = check;
    }
    @Override
    public final void applyChecked(XmpSidecar xmpSource, boolean isChecked) {
        EditableLayer el = this.develop.editableLayer;
        el.setXMP(new MaskCorrection(xmpSource, null));
        el.linkedCheckBox = checkBox;
        this.develop.editableLayer.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }
}
