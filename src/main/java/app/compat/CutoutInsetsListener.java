/*
 * Records the display cutout once, then keeps the window out of the cutout area. On an inset pass
 * where no cutout string is stored yet, it saves the cutout's bounding rectangles to ad prefs.
 * When there is no cutout it stores an empty string instead, so the stored value is no longer null
 * and recording happens only once. On every pass it then sets cutout mode 2 and forwards the
 * insets to the view.
 */
package app.compat;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import core.AppContext;

import com.google.android.gms.internal.ads.po;

import java.util.Locale;

public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Activity activity;

    public CutoutInsetsListener(Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        AppContext appContext = AppContext.INSTANCE;
        if (appContext.adsRuntime.c().getDisplayCutout() == null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            po poVar = appContext.adsRuntime;
            if (displayCutout != null) {
                AdPrefs prefs = poVar.c();
                StringBuilder sb = new StringBuilder();
                // Each rect becomes "left,top,right,bottom", and rects are joined with "|". For
                // example, two notches give "0,0,100,80|980,0,1080,80".
                for (Rect rect : displayCutout.getBoundingRects()) {
                    Locale locale = Locale.US;
                    String str2 = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
                    // The separator is added only after text exists, so the result never starts
                    // with "|".
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("|");
                    }
                    sb.append(str2);
                }
                prefs.setDisplayCutout(sb.toString());
            } else {
                poVar.c().setDisplayCutout("");
            }
        }
        Window window = this.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Mode 2 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER. The attributes are rewritten only when
        // the mode differs.
        if (2 != attributes.layoutInDisplayCutoutMode) {
            androidx.emoji2.text.b_2.u(attributes, 2);
            window.setAttributes(attributes);
        }
        // Handing the insets to the view's own handler keeps normal inset processing after this
        // listener runs.
        return view.onApplyWindowInsets(windowInsets);
    }
}
