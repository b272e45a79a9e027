/*
 * Shows exactly one page at a time. populate asks the adapter for the page at position and finds
 * its view among the children, and destroyActivePage tears that page down before every rebuild.
 * Selection changes, swipes and adapter changes reported through the observer all end in populate,
 * which clamps position to the adapter's range. A swipe is decided in onInterceptTouchEvent, its
 * drag is reported in onTouchEvent, and on release the pager moves one page if the finger
 * travelled more than a sixth of the width.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import app.pager.PagerAdapterBase;
import app.pager.PagerView;
import pager.PageChangeListener;

/**
 * Pager of QuickView: shows the page of the selected position, built by the adapter, and moves to
 * the next or previous page on a horizontal swipe that the page's image cannot scroll itself
 * (a zoomed image pans first).
 */
public class GalleryView extends PagerView {
    public PagerAdapterBase adapter;
    public int position;
    /**
     * The object instantiateItem returned for the current page, kept so that destroyItem receives
     * the same key back.
     */
    public Object activeKey;
    public View activeView;
    public PageChangeListener pageChangeListener;
    /**
     * How far a finger must move, in pixels scaled for the screen density, before a swipe can
     * begin.
     */
    public final int touchSlop;
    public float downX;
    public float downY;
    /**
     * Set once a move is claimed as a page swipe; cleared on down, up and cancel.
     */
    public boolean swiping;

    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public GalleryView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapterBase newAdapter) {
        // The old adapter stops rebuilding this pager, and its page is destroyed while adapter
        // still points to it, because destroyActivePage calls the current adapter.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        destroyActivePage();
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Number of pages of the adapter. */
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getSelectedItemPosition() {
        return position;
    }

    /** The view of the selected page, or null while there is none. */
    public View getActiveView() {
        return activeView;
    }

    public ArrayList<View> getAllActiveViews() {
        ArrayList<View> views = new ArrayList<>();
        if (activeView != null) {
            views.add(activeView);
        }
        return views;
    }

    public void setSelection(int newPosition) {
        scrollToPosition(newPosition, false);
    }

    /** Shows the page at newPosition and tells the listener; smooth only matters for the animation. */
    public void scrollToPosition(int newPosition, boolean smooth) {
        if (adapter == null || newPosition < 0 || newPosition >= adapter.getCount()) {
            return;
        }
        // A move also counts as a change when no page is shown yet, so the first scroll to
        // position 0 still tells the listener.
        boolean changed = newPosition != position || activeView == null;
        // The page is destroyed before position changes, so destroyItem gets the old page's
        // position.
        destroyActivePage();
        position = newPosition;
        populate();
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(newPosition);
        }
    }

    public final void destroyActivePage() {
        if (adapter != null && activeKey != null) {
            adapter.destroyItem(this, position, activeKey);
        }
        activeKey = null;
        activeView = null;
    }

    /** Rebuilds the selected page, keeping the position inside the adapter's range. */
    public final void populate() {
        destroyActivePage();
        // Every rebuild starts from an empty view group, so repeated calls from the observer leave
        // no stale pages behind.
        removeAllViews();
        int count = getCount();
        if (count == 0) {
            return;
        }
        // For example, position 7 with a list shrunk to 5 pages shows page 4, and any negative
        // position becomes 0.
        if (position >= count) {
            position = count - 1;
        }
        if (position < 0) {
            position = 0;
        }
        activeKey = adapter.instantiateItem(this, position);
        // The view is found by asking isViewFromObject of each child; activeView stays null when
        // none matches.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, activeKey)) {
                activeView = child;
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // dx is positive when the finger moves right, toward the previous page. In that
                // case the child is asked whether it can still scroll toward negative x, as a
                // zoomed image can before it reaches its left edge.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A horizontal move is taken over only where the page's own view cannot scroll
                // that way and only with one finger.
                if (!swiping && event.getPointerCount() == 1 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && (activeView == null || !canChildScroll(activeView, dx > 0 ? -1 : 1))) {
                    // Once this is true, returning true takes the rest of the gesture from the
                    // child, and the listener hears onScrollStateChanged(1) once per swipe.
                    swiping = true;
                    if (pageChangeListener != null) {
                        pageChangeListener.onScrollStateChanged(1);
                    }
                }
                break;
            }
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping && pageChangeListener != null && getWidth() > 0) {
                    // The offset is the fraction of the width dragged, positive while the finger
                    // moves left toward the next page. For example, 270 px on a 1080 px view gives
                    // 0.25.
                    pageChangeListener.onPageScrolled(position, (downX - event.getX()) / getWidth());
                }
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                // On a 1080 px view the finger must travel more than 180 px. A move to the left,
                // where dx is negative, goes to the next page, and scrollToPosition ignores a
                // target outside the range.
                if (swiping && Math.abs(dx) > getWidth() / 6f) {
                    scrollToPosition(dx < 0 ? position + 1 : position - 1, true);
                }
                swiping = false;
                if (pageChangeListener != null) {
                    pageChangeListener.onScrollStateChanged(0);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
            default:
                return true;
        }
    }

    private static boolean canChildScroll(View view, int direction) {
        // Recursing lets a scrollable view nested anywhere inside the page, not only the page
        // root, keep the gesture.
        if (view.canScrollHorizontally(direction)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canChildScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
