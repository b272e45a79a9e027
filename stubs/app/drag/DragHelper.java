package app.drag;

import android.widget.OverScroller;

/** Stand-in for androidx.customview.widget.ViewDragHelper: settling runs on a framework OverScroller. */
public class DragHelper {
    public OverScroller scroller;

    public DragHelper(OverScroller scroller) {
        this.scroller = scroller;
    }

    /** True while the settle animation still has frames to run. */
    public boolean continueSettling() {
        return scroller != null && scroller.computeScrollOffset();
    }
}
