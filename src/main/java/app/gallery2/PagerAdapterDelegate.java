/*
 * A pager adapter that forwards the page count and page creation to an ItemList, so the same list
 * can drive a PagerView. Each page is the view that ItemList.instantiateItem adds to the pager.
 * destroyItem removes that view, and isViewFromObject matches pages by identity. onChanged is
 * empty, so change handling stays with ItemList.
 */
package app.gallery2;

import android.view.View;

import app.pager.PagerAdapterBase;
import app.pager.PagerView;

public final class PagerAdapterDelegate
        extends PagerAdapterBase
    {
        public final ItemList owner;

        @Override
        public int getCount() {
            return this.owner.getCount();
        }

        @Override
        public View instantiateItem
                (
                        PagerView pager,
                        int i
                )
        {
            return this.owner.instantiateItem(pager, i);
        }

        @Override
        public void destroyItem
                (
                        PagerView pager,
                        int i,
                        Object HEADER_THREAD
                )
        {
            // The object is the view returned by instantiateItem, so removing it undoes the add
            // made there.
            pager.removeView((View)HEADER_THREAD);
        }

        @Override
        public void onChanged()
        {
        }

        @Override
        public boolean isViewFromObject
                (
                        View view,
                        Object HEADER_THREAD
                )
        {
            return view == HEADER_THREAD;
        }

        public PagerAdapterDelegate
                (
                        ItemList ItemList
                )
        {
            super();
            this.owner = ItemList;
        }
    } // end PagerAdapterDelegate
