package dragging;

import android.support.v4.widget.ViewDragHelper;

import app.drag.DragHelper;

/**
 * Stand-in for androidx.customview.widget.ViewDragHelper under a second name the decompiled code
 * uses: the same as app.drag.DragHelper.
 */
public class AnimatingState extends DragHelper {
    public AnimatingState(ViewDragHelper helper) {
        super(helper);
    }
}
