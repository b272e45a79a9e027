package com.google.android.material.bottomsheet;

import android.view.View;

/**
 * Stand-in for Material's BottomSheetBehavior: the sheet's state; hideable (J3); I sets the state;
 * L settles the child to a state.
 */
public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public boolean J3;
    public int state = STATE_COLLAPSED;

    public void I(int state) {
        this.state = state;
    }

    public void L(View child, int state, boolean animate) {
        this.state = state;
        child.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
