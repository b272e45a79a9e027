package compat;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import widget.ToolbarWrapper;

/**
 * Stand-in for androidx.appcompat.app.AppCompatDelegateImpl: the
 * activity's themed context and, once a Toolbar is set as its action bar, that action bar.
 */
public class ActivityDelegate {
    public final Activity activity;
    public Toolbar toolbar;
    public DecorActionBar actionBar;

    public ActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /** setSupportActionBar */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.actionBar = null;
    }

    public Context getThemedContext() {
        return activity.getActionBar() != null ? activity.getActionBar().getThemedContext() : activity;
    }

    /** Builds the action bar of the Toolbar, if one is set and it is not built yet. */
    public void ensureDecor() {
        if (actionBar == null && toolbar != null) {
            actionBar = new DecorActionBar(new ToolbarWrapper(toolbar));
        }
    }
}
