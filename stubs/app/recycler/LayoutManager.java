package app.recycler;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for RecyclerView.LayoutManager: the padding, width and children of its parent. */
public class LayoutManager {
    public ViewGroup parent;
    public int width;

    public int getPaddingLeft() {
        return parent == null ? 0 : parent.getPaddingLeft();
    }

    public int getPaddingRight() {
        return parent == null ? 0 : parent.getPaddingRight();
    }

    public View getChildAt(int index) {
        return parent == null ? null : parent.getChildAt(index);
    }
}
