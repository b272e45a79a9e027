/*
 * Base for tools that take over an image view's touches for a while. The constructor saves the
 * current touch listener, installs itself and re-renders without lens corrections. done() reverses
 * each step and also clears the draw callback, so subclasses call it once when they finish.
 */
package com.elrelia.component.view.modules;

import android.view.View;

import com.elrelia.component.view.ExtendedImageView;

/**
 * Touch listener that overriding old one and when done is activated reactivate
 * the old one
 */
public abstract class LayerTouchListener implements View.OnTouchListener {
    private final View.OnTouchListener oldListener;
    protected ExtendedImageView imageView;


    public LayerTouchListener(ExtendedImageView imageView) {
        this.imageView = imageView;
        oldListener = this.imageView.getOnTouchListener();
        this.imageView.setOnTouchListener(this);
        this.imageView.getXMPConverter().setRenderLensCorrections(false);
        this.imageView.renderXMP();
    }

    protected void done() {
        this.imageView.setOnTouchListener(oldListener);
        this.imageView.setOnDrawListener(null);
        this.imageView.getXMPConverter().setRenderLensCorrections(true);
        this.imageView.renderXMP();
    }
}
