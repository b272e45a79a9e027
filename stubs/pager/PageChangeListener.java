package pager;

/**
 * Stand-in for androidx.viewpager.widget.ViewPager.OnPageChangeListener, with the members the
 * code implements: told when a page scrolls, when a new page is selected and when the scroll
 * state changes.
 */
public interface PageChangeListener {
    void onPageScrolled(int position, float offset);

    void onPageSelected(int position);

    void onScrollStateChanged(int state);
}
