/*
 * A delegating action mode callback: every call goes straight to the wrapped callback.
 * onCreateActionMode first stores the new mode in modes[0], a one-element array the caller shares
 * so it can get the started mode back. kind and activity are stored but never read by these
 * methods.
 */
package selection;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Wraps an action mode callback for the activity's delegate (kind 6: the gallery's selection mode)
 * and records the started mode in modes[0], so the caller gets it back.
 */
public final class ActionModeCallback implements ActionMode.Callback {
    public final ActionMode[] modes;
    public final int kind;
    public final Object activity;
    public final ActionMode.Callback callback;

    public ActionModeCallback(ActionMode[] modes, int kind, Object activity, ActionMode.Callback callback) {
        this.modes = modes;
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored before delegating, so modes[0] holds the mode even when the wrapped callback
        // returns false and the mode does not start; modes must have at least one slot.
        modes[0] = mode;
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
    }
}
