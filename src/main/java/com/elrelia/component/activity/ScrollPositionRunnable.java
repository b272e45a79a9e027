/*
 * Selects one stored adapter index in the gallery grid so that item comes back into view.
 */
package com.elrelia.component.activity;

/**
 * Runs after a reload of the gallery list (kind 3) and scrolls the grid back to the position that
 * was first visible before it.
 */
public final class ScrollPositionRunnable implements Runnable {
    public final GalleryFragment fragment;
    public final int position;
    public final int kind;

    public ScrollPositionRunnable(GalleryFragment fragment, int position, int kind) {
        this.fragment = fragment;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        // position is the adapter index noted before the reload; the grid scrolls so that this
        // item is shown.
        fragment.gridView.setSelection(position);
    }
}
