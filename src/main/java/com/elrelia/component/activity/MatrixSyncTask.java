package com.elrelia.component.activity;

import com.elrelia.component.view.ExtendedImageView;

import imageview.MatrixListener;

public final class MatrixSyncTask extends MatrixListener {
    public final QuickView quickView;
    public final ExtendedImageView view;

    public MatrixSyncTask(QuickView quickView, ExtendedImageView extendedImageView) {
        this.quickView = quickView;
        this.view = extendedImageView;
    }

    // Copies the zoom of the changed view onto the other one while sync is on.
    @Override // imageview.MatrixListener
    public final void onMatrixChanged() {
        QuickView quickView = this.quickView;
        if (quickView.syncZoom) {
            ExtendedImageView extendedImageViewF = QuickView.findImageView(quickView.primaryPane);
            ExtendedImageView extendedImageViewF2 = QuickView.findImageView(quickView.secondaryPane);
            // Sync needs both panes to show an image, so with one missing nothing happens.
            if (extendedImageViewF == null || extendedImageViewF2 == null) {
                return;
            }
            // The view that changed is the source. Copying only one way keeps the listeners from
            // feeding back into each other.
            if (this.view.equals(extendedImageViewF)) {
                extendedImageViewF2.setImageMatrix(extendedImageViewF.getImageMatrix());
            } else {
                extendedImageViewF.setImageMatrix(extendedImageViewF2.getImageMatrix());
            }
        }
    }
}
