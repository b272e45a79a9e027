package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

import dragging.AnimatingState;

/**
 * Stand-in for Material's SideSheetBehavior: the sheet view (X), its drag helper (n), state (k);
 * x sets the state, z settles the sheet view to a state.
 */
public class SideSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_HIDDEN = 5;

    public WeakReference<View> X = new WeakReference<>(null);
    public AnimatingState n;
    public int k = STATE_HIDDEN;

    public void x(int state) {
        k = state;
    }

    public void z(View view, int state, boolean animate) {
        k = state;
        view.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
