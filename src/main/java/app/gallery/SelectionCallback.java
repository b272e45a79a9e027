package app.gallery;

import android.view.ActionMode;

/**
 * Callbacks for selection mode.
 */
public interface SelectionCallback {
    /**
     * @return the current selection action mode
     */
    ActionMode getActionMode();

    /**
     * Tells whether the item at this adapter position may be selected.
     */
    boolean isItemSelectable(int position);

    /**
     * Receives the number of items currently selected.
     */
    void setSelectedCount(int count);
}
