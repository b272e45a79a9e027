/*
 * Applies a size limit chosen in the export screen to the export settings, then runs the screen's
 * callback.
 */
package export;

import android.content.Context;

import com.elrelia.component.persistence.ExportPreference;

/**
 * The export screen's size limit choice: holds the settings it changes and the callback run once a
 * limit was applied. DialogClickListener2 handles the picked entry.
 */
public final class SizeLimitDialog {
    public final Context context;
    public final ExportPreference preference;
    /**
     * Typed Object, but applySizeLimit casts it to Runnable, so anything else fails there with
     * ClassCastException.
     */
    public final Object callback;

    public SizeLimitDialog(Context context, ExportPreference preference, Object callback) {
        this.context = context;
        this.preference = preference;
        this.callback = callback;
    }

    /** Stores the limit in pixels (on the side the settings name) and tells the callback. */
    public final void applySizeLimit(int limit) {
        // The size mode is re-read and passed back unchanged, so only the limit changes.
        preference.setSizeLimit(limit, preference.getSizeMode());
        ((Runnable) callback).run();
    }
}
