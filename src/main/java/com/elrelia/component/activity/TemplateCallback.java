/*
 * Applies a chosen template to Develop's sidecar, then refreshes the controls and the image from
 * it, and forwards the same template to the rest of the selection.
 */
package com.elrelia.component.activity;

import app.crop.XmpTemplate;
import app.gallery.ViewHelper;

/**
 * The preset chosen in Develop's preset picker (MenuActionListener kind 0): applied to the shown
 * image and, in multi-select, to the other selected images.
 */
public final class TemplateCallback extends ViewHelper {
    public final Develop develop;
    public final int kind;

    public TemplateCallback(Develop develop, int kind) {
        this.develop = develop;
        this.kind = kind;
    }

    @Override
    public void onTemplateSelected(XmpTemplate template) {
        template.applyTemplate(develop.xmpSidecar);
        develop.updateControls();
        develop.applyXmp(develop.xmpSidecar, true);
        // The forwarding goes through ForwardingCallback kind 0, which wraps the same template.
        develop.applyToSelection(new ForwardingCallback(template, 0));
    }
}
