package app.drag;

import android.support.v4.widget.ViewDragHelper;

/**
 * Stand-in for androidx.customview.widget.ViewDragHelper under the name the decompiled code uses:
 * hands on to support-v4's ViewDragHelper.
 */
public class DragHelper {
    public final ViewDragHelper helper;

    public DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    /** True while the settle animation still has frames to run (continueSettling(true)). */
    public boolean continueSettling() {
        return helper.continueSettling(true);
    }
}
