package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Stand-in for androidx.viewpager.widget.PagerAdapter (members the code calls): pages are views
 * added to a PagerView; observers are kept in the framework's DataSetObservable, so the same
 * object can also serve a ListView.
 */
public abstract class PagerAdapterBase {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public Object instantiateItem(PagerView container, int position) {
        throw new UnsupportedOperationException("instantiateItem not implemented");
    }

    public void destroyItem(PagerView container, int position, Object object) {
        removeItem(container, object);
    }

    public void removeItem(PagerView container, Object object) {
        throw new UnsupportedOperationException("destroyItem not implemented");
    }

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called after the observers were told that the data changed. */
    public void onChanged() {
    }

    public void notifyChanged() {
        observable.notifyChanged();
        onChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
