package dragging;

import android.widget.OverScroller;

/** Stand-in for androidx.customview.widget.ViewDragHelper: settling runs on a framework OverScroller. */
public class AnimatingState {
    public final OverScroller scroller;

    public AnimatingState(OverScroller scroller) {
        this.scroller = scroller;
    }

    public boolean continueSettling() {
        return scroller != null && scroller.computeScrollOffset();
    }
}
