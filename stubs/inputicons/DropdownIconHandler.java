package inputicons;

import android.widget.AutoCompleteTextView;

/** Stand-in for Material's DropdownMenuEndIconDelegate: the dropdown's field and its toggle. */
public class DropdownIconHandler {
    public final AutoCompleteTextView autoCompleteView;
    public boolean dropdownShowing;
    public boolean checked;

    public DropdownIconHandler(AutoCompleteTextView autoCompleteView) {
        this.autoCompleteView = autoCompleteView;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
