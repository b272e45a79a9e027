/*
 * A base for tools that take over an ExtendedImageView's touches. The constructor saves the view's
 * touch listener, installs the subclass, turns lens correction off and re-renders. finish restores
 * the saved listener, clears the draw overlay, turns lens correction back on and re-renders.
 * Subclasses supply onTouch and must call finish exactly once when the tool ends.
 */
package image.tools;

import android.view.View;

import com.elrelia.component.view.ExtendedImageView;

/**
 * A touch handler that takes over the image view's touches while a tool is in use, and on
 * finish() gives them back to the listener the view had before. Lens corrections are not
 * rendered while the tool is active, so the points drawn match the image.
 */
public abstract class ExtendedImageViewTouchHandler implements View.OnTouchListener {
    private final View.OnTouchListener oldListener;
    public ExtendedImageView imageView;

    public ExtendedImageViewTouchHandler(ExtendedImageView imageView) {
        this.imageView = imageView;
        // Read before setOnTouchListener replaces it, or finish would have nothing to restore.
        oldListener = imageView.getOnTouchListener();
        imageView.setOnTouchListener(this);
        imageView.getXMPConverter().lensCorrection = false;
        // The flag only takes effect on the next render, so one is started right away.
        imageView.startXmpRender();
    }

    /** Restores the previous touch listener and removes any overlay drawn over the image. */
    public void finish() {
        imageView.setOnTouchListener(oldListener);
        // Clears any draw listener, including one that something other than the tool installed.
        imageView.setOnDrawListener(null);
        imageView.getXMPConverter().lensCorrection = true;
        imageView.startXmpRender();
    }
}
