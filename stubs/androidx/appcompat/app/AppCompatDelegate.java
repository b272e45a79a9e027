package androidx.appcompat.app;

import android.app.Activity;
import android.view.ActionMode;

/**
 * Stand-in for androidx.appcompat.app.AppCompatDelegate: the member the
 * app calls, handed on to the framework's Activity.startActionMode.
 */
public class AppCompatDelegate {
    private final Activity activity;

    public AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // Returns the framework's ActionMode, not AppCompat's own ActionMode type.
        return activity.startActionMode(callback);
    }
}
