package app.pager;

import android.support.v4.view.PagerAdapter;

/**
 * Stand-in for androidx.viewpager.widget.PagerAdapter under the R8 names the decompiled code uses
 * (notifyChanged, the PagerView forms of instantiateItem and destroyItem, removeItem): a thin
 * subclass of support-v4's PagerAdapter, whose observers can also serve a ListView.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    public Object instantiateItem(PagerView container, int position) {
        return super.instantiateItem(container, position);
    }

    public void destroyItem(PagerView container, int position, Object object) {
        removeItem(container, object);
    }

    public void removeItem(PagerView container, Object object) {
        // The position is dropped and -1 is passed on, where androidx gives destroyItem the real
        // position.
        super.destroyItem(container, -1, object);
    }

    /** Called after the observers were told that the data changed. */
    public void onChanged() {
    }

    /** notifyDataSetChanged. */
    public void notifyChanged() {
        notifyDataSetChanged();
        onChanged();
    }
}
