package app.recycler;

import android.graphics.Rect;
import android.view.ViewGroup;

/** Stand-in for RecyclerView.LayoutParams: margins plus the item decoration insets. */
public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
    }
}
