/*
 * Pads a horizontal scroll view so that narrower content sits centered, and adds an extra bottom
 * offset read from a shared array at the time it runs.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollPaddingRunnable implements Runnable {
    public final HorizontalScrollView scrollView;
    public final int contentWidth;
    public final int paddingTop;
    public final int paddingBottom;
    public final int[] offsets;

    public ScrollPaddingRunnable(HorizontalScrollView horizontalScrollView, int contentWidth, int paddingTop, int paddingBottom, int[] offsets) {
        this.scrollView = horizontalScrollView;
        this.contentWidth = contentWidth;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.offsets = offsets;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int[] ids = Develop.PANEL_IDS;
        View view = this.scrollView;
        // Centers the content horizontally inside the scroll view
        int sidePadding = Math.max(0, view.getWidth() / 2 - this.contentWidth / 2);
        // offsets[0] is read when run() executes, so the value current at that moment is used.
        int bottom = this.paddingBottom + this.offsets[0];
        view.setPadding(sidePadding, this.paddingTop, sidePadding, bottom);
    }
}
