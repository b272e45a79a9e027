package app.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.viewpager.widget.ViewPager: a FrameLayout that holds the page views the
 * adapter adds and removes.
 */
public class PagerView extends FrameLayout {
    public PagerView(Context context) {
        super(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
