/*
 * Carries a target object and one int so that a small UI update can be posted now and run later.
 * The mode picks how the int is used: as centering padding, a list selection, a progress value, a
 * dialog update or an image-view invalidation. The target is cast to the type that mode expects.
 */
package com.elrelia.component.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.elrelia.component.view.ExtendedImageView;

import metadata.ExtraHolder;
import app.gallery.Cancelable;

public final class DeferredUiRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final int value;

    /**
     * The argument order is target, value, mode, so the mode comes last.
     */
    public DeferredUiRunnable(Object obj, int i, int i2) {
        this.mode = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        int i2 = this.value;
        Object obj = this.target;
        switch (i) {
            case 0:
                ScrollView scrollView = (ScrollView) obj;
                int[] iArr = Develop.PANEL_IDS;
                // Centers content of the given height vertically.
                int max = Math.max(0, (scrollView.getHeight() / 2) - (i2 / 2));
                // For example, a 1000-pixel view with 400 pixels of content gets 300 at the top
                // and bottom. Content taller than the view gets 0 rather than a negative value.
                scrollView.setPadding(0, max, 0, max);
                return;
            case 1:
                ((UiPostTimerTask) obj).develop.thumbnailStrip.setSelection(i2);
                return;
            case 2:
                ((ProgressDialog) obj).setProgress(i2);
                return;
            case 3:
                ((GalleryFragment) obj).gridView.setSelection(i2);
                return;
            case 4:
                ((ImportTask) obj).camera.importDialog.update(i2);
                return;
            case 5:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) obj;
                View view = (View) sideSheetBehavior.X.get();
                if (view != null) {
                    sideSheetBehavior.z(view, i2, false);
                    return;
                }
                return;
            case 6:
                ((i0.b_2) obj).g(i2);
                return;
            case 7:
                // The progress reaches the callback of the worker thread's owner, which must be an
                // ExtraHolder whose callback is Cancelable.
                ExtraHolder extraHolder = (ExtraHolder) ((DevelopWorkerThread) obj).owner;
                ((Cancelable) extraHolder.callback).update(i2);
                return;
            // Every mode above 7 ends up here.
            default:
                ExtendedImageView.invalidateIfCurrent((ExtendedImageView) obj, i2);
                return;
        }
    }
}
