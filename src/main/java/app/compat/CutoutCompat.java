/*
 * Adds a ringer-mode lookup and a flag-gated display cutout setup to the base compat. The cutout
 * work runs only when the S0 flag is on, no cutout string is stored yet and the activity is not in
 * multi-window mode. In that case it sets the window to cutout mode 1 and installs a
 * CutoutInsetsListener, which records the cutout and then switches the mode to 2.
 */
package app.compat;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

import ads.client.ClientFlags;

import core.AppContext;

import com.google.android.gms.internal.ads.nc_2;

public class CutoutCompat extends ApiLevelBaseCompat {
    @Override
    public final int getRingerMode(AudioManager audioManager) {
        return androidx.emoji2.text.b_2.a(audioManager);
    }

    @Override
    public final void applyCutoutMode(Activity activity) {
        if (((Boolean) ClientFlags.INSTANCE.flagStore.getValue(nc_2.S0)).booleanValue()) {
            AppContext appContext = AppContext.INSTANCE;
            if (appContext.adsRuntime.c().getDisplayCutout() == null && !activity.isInMultiWindowMode()) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Mode 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES. The attributes are written
                // back only when the mode actually changes.
                if (1 != attributes.layoutInDisplayCutoutMode) {
                    androidx.emoji2.text.b_2.u(attributes, 1);
                    window.setAttributes(attributes);
                }
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new CutoutInsetsListener(activity));
            }
        }
    }
}
