/*
 * Holds a target and a kind chosen at construction. run and q each assume b has the type their
 * kind needs, and run throws UnsupportedOperationException for any kind other than 10 and 11.
 */
package androidx.emoji2.text;

import com.elrelia.component.activity.ExportMenuClickListener;

/**
 * Callback of several screens, chosen by kind (a); b is the kind's target. Kind 10: the export
 * screen's size limit was chosen (export.SizeLimitDialog), so its size text is shown again.
 * Kind 11: a tutorial overlay of a TutorialActivity was closed, so its next tutorial is shown.
 */
public final class o_2 implements Runnable {
    public final int a;
    public final Object b;

    public o_2(Object obj, int i) {
        // The constructor takes the target first and the kind second, the reverse of the field
        // order.
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 10:
                ((ExportMenuClickListener) this.b).activity.refreshSizeInfo();
                return;
            case 11:
                // A tutorial overlay was closed: the screen shows its next tutorial.
                ((com.elrelia.component.activity.TutorialActivity) this.b).showNextTutorial();
                return;
            default:
                throw new UnsupportedOperationException("callback kind " + this.a);
        }
    }

    /**
     * Kind 17 (the drawer toggle's delegate, b is the activity's compat.ActivityDelegate): the
     * theme's home-as-up indicator.
     */
    public final android.graphics.drawable.Drawable q() {
        android.content.res.TypedArray values = ((compat.ActivityDelegate) this.b).getThemedContext()
                .obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        // The finally block recycles the TypedArray, as Android requires, even if getDrawable
        // throws. The drawable is created before that, and it is null when the theme does not set
        // the attribute.
        try {
            return values.getDrawable(0);
        } finally {
            values.recycle();
        }
    }
}
