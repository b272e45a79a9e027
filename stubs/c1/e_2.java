package c1;

import android.view.ViewGroup;

/**
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout.LayoutParams: support-v4's, full height at
 * the given width, with the drawer's edge (layout gravity) set as {@code a}, its R8 name.
 */
public class e_2 extends android.support.v4.widget.DrawerLayout.LayoutParams {
    public int a;

    public e_2(int width) {
        super(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
