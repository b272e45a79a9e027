/*
 * Runs after a crop sidebar animation ends. It removes one view from the layout, shows its
 * replacement and, in the mobile layout, makes the mobile and aspect bars visible again. It then
 * stores false under "cropSidebar" in the default shared preferences so the closed state persists.
 * The start and repeat callbacks do nothing.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;

import com.tssystems.photomate3.R;

public final class CropSidebarAnimationListener implements Animation.AnimationListener {
    public final CropActivity cropActivity;
    public final View hiddenView;
    public final View shownView;

    public CropSidebarAnimationListener(CropActivity cropActivity, View view, View view2) {
        this.cropActivity = cropActivity;
        this.hiddenView = view;
        this.shownView = view2;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        this.hiddenView.setVisibility(View.GONE);
        this.shownView.setVisibility(View.VISIBLE);
        if (this.cropActivity.mobileLayout) {
            // The mobile bar is looked up with a null check, while the aspect bar is assumed to be
            // present whenever mobileLayout is true.
            View mobileBar = this.cropActivity.findViewById(R.id.cropMobileBar);
            if (mobileBar != null) {
                mobileBar.setVisibility(View.VISIBLE);
            }
            this.cropActivity.findViewById(R.id.cropAspectBar).setVisibility(View.VISIBLE);
        }
        // commit() writes synchronously on the thread that delivers animation callbacks, so the
        // preference is saved before this method returns.
        SharedPreferences.Editor ui = PreferenceManager.getDefaultSharedPreferences(this.cropActivity.activity).edit();
        ui.putBoolean("cropSidebar", false);
        ui.commit();
    }
}
