/*
 * Dispatches crop-screen button clicks to one of eight behaviours chosen by the integer given at
 * construction, all working on the shared CropActivity and its xmpEditor.crop region. Rotation,
 * orientation and aspect changes edit the CropRegion in place, then ask the activity to refresh or
 * reapply its crop values. Hiding and showing the sidebar form a pair: hiding stores the bar's
 * width in the activity's straightenAngle field, and showing slides the bar back from that stored
 * offset, so showing expects an earlier hide in the same activity.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.crop.CropRegion;

import com.tssystems.photomate3.R;

public final class CropClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 6 each pick a case, and any other value takes the flip
     * branch.
     */
    public final int action;
    public final CropActivity activity;

    public CropClickListener(CropActivity cropActivity, int index) {
        this.action = index;
        this.activity = cropActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.activity.startStraighten();
                return;
            case 1:
                CropActivity cropActivity = this.activity;
                CropRegion crop = cropActivity.xmpEditor.crop;
                // The swap happens only when a ratio is set, so a crop with no ratio is left
                // unchanged; a 3:2 ratio becomes 2:3. applyCropValues runs either way.
                if (crop.hasAspectRatio()) {
                    float aspect_width = crop.aspectWidth;
                    crop.aspectWidth = crop.aspectHeight;
                    crop.aspectHeight = aspect_width;
                }
                cropActivity.applyCropValues();
                return;
            case 2:
                CropActivity cropActivity2 = this.activity;
                View maximize = cropActivity2.findViewById(R.id.cropMaximize);
                final View barRight2 = cropActivity2.findViewById(R.id.cropBarRight);
                // The width is kept in straightenAngle so the show branch can start its slide from
                // the same offset.
                cropActivity2.straightenAngle = barRight2.getWidth();
                // Slides the bar right by its own width over 500 ms. CropSidebarAnimationListener
                // receives the bar and the maximize button so it can act on them.
                Animation translateRight = new TranslateAnimation(0.0f, barRight2.getWidth(), 0.0f, 0.0f);
                translateRight.setDuration(500L);
                translateRight.setAnimationListener(new CropSidebarAnimationListener(cropActivity2, barRight2, maximize));
                barRight2.startAnimation(translateRight);
                return;
            case 3:
                CropActivity cropActivity3 = this.activity;
                View maximize2 = cropActivity3.findViewById(R.id.cropMaximize);
                final View barRight3 = cropActivity3.findViewById(R.id.cropBarRight);
                // 8 is View.GONE, and the 0 passed to the bar below is View.VISIBLE.
                maximize2.setVisibility(8);
                if (cropActivity3.mobileLayout) {
                    View mobile = cropActivity3.findViewById(R.id.cropMobileBar);
                    // The mobile bar is null-checked because it may be absent from the layout; the
                    // aspect bar is expected to exist in mobile layout.
                    if (mobile != null) {
                        mobile.setVisibility(8);
                    }
                    cropActivity3.findViewById(R.id.cropAspectBar).setVisibility(8);
                }
                // Starts at the offset stored by the hide branch and ends at 0, so the bar slides
                // back into place. With no earlier hide it starts from whatever straightenAngle
                // holds.
                Animation translateMaximize = new TranslateAnimation(cropActivity3.straightenAngle, 0.0f, 0.0f, 0.0f);
                translateMaximize.setDuration(500L);
                translateMaximize.setAnimationListener(new NoOpAnimationListener());
                barRight3.startAnimation(translateMaximize);
                barRight3.setVisibility(0);
                // Records the sidebar as shown; commit writes the preference synchronously.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cropActivity3.activity);
                SharedPreferences.Editor edit2 = pref.edit();
                edit2.putBoolean("cropSidebar", true);
                edit2.commit();
                return;
            case 4:
                CropActivity cropActivity4 = this.activity;
                cropActivity4.xmpEditor.crop.rotateCounterClockwise();
                cropActivity4.refreshCrop();
                return;
            case 5:
                CropActivity cropActivity5 = this.activity;
                cropActivity5.xmpEditor.crop.rotateClockwise();
                cropActivity5.refreshCrop();
                return;
            case 6:
                CropActivity cropActivity6 = this.activity;
                // The orientation is logged before and after the change.
                Log.d("orientation", "" + cropActivity6.xmpEditor.crop.orientation);
                CropRegion crop2 = cropActivity6.xmpEditor.crop;
                // Steps the orientation within pairs: odd values move up and even values move
                // down, so 1 becomes 2, 2 becomes 1, 3 becomes 4 and 4 becomes 3. Applying it
                // twice restores the original value.
                if (crop2.orientation % 2 == 1) {
                    crop2.orientation++;
                } else {
                    crop2.orientation--;
                }
                Log.d("orientation", "" + cropActivity6.xmpEditor.crop.orientation);
                cropActivity6.refreshCrop();
                return;
            default:
                CropActivity cropActivity7 = this.activity;
                cropActivity7.xmpEditor.crop.flipOrientation();
                cropActivity7.refreshCrop();
                return;
        }
    }
}
