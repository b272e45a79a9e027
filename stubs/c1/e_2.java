package c1;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout.LayoutParams: full height, the given
 * width, and the drawer's edge ({@code a}, layout gravity).
 */
public class e_2 extends FrameLayout.LayoutParams {
    public int a;

    public e_2(int width) {
        super(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
