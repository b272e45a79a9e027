package androidx.drawerlayout.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout under the R8 names the decompiled code
 * uses (d: findDrawerWithGravity, k: isDrawerOpen): a thin subclass of support-v4's DrawerLayout.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void openDrawer(View drawer) {
        super.openDrawer(drawer);
        // Support-v4 leaves the slide to computeScroll calls made while drawing, but this stub
        // steps the slide itself.
        slide();
    }

    @Override
    public void closeDrawer(View drawer) {
        super.closeDrawer(drawer);
        slide();
    }

    /**
     * Steps the drawer's slide (computeScroll) on each animation frame for a second, as drawing the
     * frames does: this host lays frames out but draws none. A slide takes at most 600 ms.
     */
    private void slide() {
        final long end = SystemClock.uptimeMillis() + 1000;
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                computeScroll();
                if (SystemClock.uptimeMillis() < end) {
                    postOnAnimation(this);
                }
            }
        });
    }

    /** The layout gravity set as c1.e_2's a (its R8 name) becomes the drawer's edge. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams() instanceof c1.e_2) {
                c1.e_2 params = (c1.e_2) getChildAt(i).getLayoutParams();
                // Copied on every measure, so support-v4's code, which reads only gravity, puts
                // the drawer on the edge set in a.
                params.gravity = params.a;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** findDrawerWithGravity (package-private in support-v4): the drawer at the given edge, or null. */
    public View d(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == edge) {
                return child;
            }
        }
        return null;
    }

    /** isDrawerOpen(drawer) of the DrawerLayout that holds the drawer. */
    public static boolean k(View drawer) {
        return ((DrawerLayout) drawer.getParent()).isDrawerOpen(drawer);
    }
}
