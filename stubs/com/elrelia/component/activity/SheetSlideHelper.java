package com.elrelia.component.activity;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Stand-in for SideSheetBehavior's StateSettlingTracker: while the sheet settles (d_2 kind 14) it
 * reports the slide; pendingOffset is the state it settles to.
 */
public class SheetSlideHelper {
    public final SideSheetBehavior sheet;
    public boolean scheduled;
    public int pendingOffset;

    public SheetSlideHelper(SideSheetBehavior sheet) {
        this.sheet = sheet;
    }

    /** Keeps settling towards state: the settle step (d_2 kind 14) runs again on the next frame. */
    public void onSlide(int state) {
        View view = sheet.X.get();
        if (view == null) {
            return;
        }
        pendingOffset = state;
        if (!scheduled) {
            view.postOnAnimation(new androidx.activity.d_2(this, 14));
            scheduled = true;
        }
    }
}
