package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Material's BottomSheetDragHandleView: the drag handle of
 * a bottom sheet; e is the sheet's behaviour and b() (expandOrCollapseWithAccessibility) toggles
 * the sheet between collapsed and expanded.
 */
public class BottomSheetDragHandleView extends View {
    public BottomSheetBehavior e;

    public BottomSheetDragHandleView(Context context) {
        super(context);
    }

    public BottomSheetDragHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns false when there is no sheet to toggle. */
    public boolean b() {
        if (e == null) {
            return false;
        }
        e.I(e.state == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
        return true;
    }
}
