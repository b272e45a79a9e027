package com.google.android.material.carousel;

import android.view.View;

/** Stand-in for Material's CarouselLayoutManager: V0 refreshes the keylines, here a relayout. */
public class CarouselLayoutManager {
    public View recyclerView;

    public void V0() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }
}
