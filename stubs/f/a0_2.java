package f;

import android.app.ActionBar;
import android.content.Context;

import androidx.appcompat.widget.ActionBarContainer;

/**
 * Stand-in for androidx.appcompat.app.WindowDecorActionBar: {@code d} is its container view,
 * {@code d(int, int)} is setDisplayOptions, handed on to the framework's action bar.
 */
public final class a0_2 {
    public final ActionBarContainer d;
    public final ActionBar actionBar;

    public a0_2(Context context, ActionBar actionBar) {
        this.actionBar = actionBar;
        this.d = new ActionBarContainer(context, actionBar);
    }

    public final void d(int options, int mask) {
        actionBar.setDisplayOptions(options, mask);
    }

    /** mHiddenByApp: the app asked for the bar to be hidden. */
    public boolean p;

    /** updateVisibility: shows or hides the bar as the flags say (no animation here). */
    public final void f(boolean fromSystem) {
        // fromSystem is ignored and only p decides, whereas WindowDecorActionBar also weighs
        // system and action-mode hiding.
        if (p) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }
}
