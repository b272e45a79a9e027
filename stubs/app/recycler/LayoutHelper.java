package app.recycler;

import android.view.View;

/** Stand-in for RecyclerView's ViewBoundsCheck.Callback (horizontal bounds). */
public interface LayoutHelper {
    View getChildAt(int index);

    int getChildCount();

    int getRemainingSpace();

    int getChildStartInParent(View view);

    int getChildEndInParent(View view);
}
