/*
 * Press-and-hold preview. Touching down switches the image view to preview mode 5, and releasing
 * or cancelling restores the mode saved under "xmpPreviewMode", defaulting to 0. A touch shorter
 * than 500 ms also shows the xmpPreviewFull toast.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tssystems.photomate3.R;

public final class XmpPreviewTouchListener implements View.OnTouchListener {
    public final Develop develop;
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared on release: pressing at 1000 and
     * lifting at 1300 gives 300, which is under 500, so the toast appears.
     */
    public long downTime = 0;
    public final SharedPreferences prefs;

    public XmpPreviewTouchListener(Develop develop2, SharedPreferences sharedPreferences) {
        this.develop = develop2;
        this.prefs = sharedPreferences;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == 0) {
            this.develop.imageView.setXmpPreviewMode(5);
            this.downTime = System.currentTimeMillis();
        }
        if (motionEvent.getActionMasked() == 3 || motionEvent.getActionMasked() == 1) {
            this.develop.imageView.setXmpPreviewMode(this.prefs.getInt("xmpPreviewMode", 0));
            if (System.currentTimeMillis() - this.downTime < 500) {
                Toast.makeText(this.develop.context, R.string.xmpPreviewFull, 1).show();
            }
        }
        // Always consuming the event keeps this view receiving the up or cancel event that
        // restores the mode.
        return true;
    }
}
