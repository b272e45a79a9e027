/*
 * Base for overlay previews: subclasses set the view and install a draw callback, and stopPreview
 * removes that callback.
 */
package com.elrelia.component.view.modules;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Base class for all previews
 */
public abstract class LivePreview {
    public static final float LINE_WIDTH = 2;
    protected ExtendedImageView imageView;

    protected void setView(ExtendedImageView iv) {
        imageView = iv;
    }

    public void stopPreview() {
        imageView.setOnDrawListener(null);
    }
}
