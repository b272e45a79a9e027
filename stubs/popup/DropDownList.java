package popup;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for androidx.appcompat.widget.DropDownListView: the list of a
 * ListPopup, a framework ListView; setListSelectionHidden hides or shows its selection highlight.
 */
public class DropDownList extends ListView {
    public boolean listSelectionHidden;

    public DropDownList(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
        // Showing again restores the framework's default selector, not one set earlier.
        setSelector(hidden ? new android.graphics.drawable.ColorDrawable(0) : getResources().getDrawable(android.R.drawable.list_selector_background, null));
    }
}
