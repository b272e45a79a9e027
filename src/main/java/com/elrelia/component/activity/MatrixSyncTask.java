/*
 * Keeps the image matrix, and with it the zoom and pan, of QuickView's two gallery views in step
 * while positions are locked.
 */
package com.elrelia.component.activity;

import com.elrelia.component.view.ExtendedImageView;

import image.tools.OnMatrixChangeListener;

public final class MatrixSyncTask extends OnMatrixChangeListener {
    public final QuickView quickView;
    public final ExtendedImageView view;

    public MatrixSyncTask(QuickView quickView, ExtendedImageView extendedImageView) {
        this.quickView = quickView;
        this.view = extendedImageView;
    }

    // Copies the zoom of the changed view onto the other one while sync is on.
    @Override // image.tools.OnMatrixChangeListener
    public final void onMatrixChanged() {
        QuickView quickView = this.quickView;
        if (quickView.positionsLocked) {
            ExtendedImageView extendedImageViewF = QuickView.getActiveImageView(quickView.mainGallery);
            ExtendedImageView extendedImageViewF2 = QuickView.getActiveImageView(quickView.compareGallery);
            if (extendedImageViewF == null || extendedImageViewF2 == null) {
                return;
            }
            // The direction is decided by identity. If this listener's view is the main gallery's
            // active view, main is copied onto compare; in every other case compare is copied onto
            // main. Nothing happens unless both galleries have an active view.
            if (this.view.equals(extendedImageViewF)) {
                extendedImageViewF2.setImageMatrix(extendedImageViewF.getImageMatrix());
            } else {
                extendedImageViewF.setImageMatrix(extendedImageViewF2.getImageMatrix());
            }
        }
    }
}
