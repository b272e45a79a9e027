package app.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.viewpager.widget.ViewPager under the name the decompiled code uses: a
 * FrameLayout that holds the page views the adapter adds and removes. It is not support-v4's
 * ViewPager, because its one subclass, QuickView's GalleryView, adds, lays out and swipes its pages
 * itself, and ViewPager lays out only the pages that its own populate made.
 */
public class PagerView extends FrameLayout {
    public PagerView(Context context) {
        super(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
