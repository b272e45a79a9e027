package popup;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * Stand-in for androidx.appcompat.widget.AppCompatSpinner.DropdownPopup: the ListPopup of a
 * spinner (adapterView) showing the spinner's adapter.
 */
public class DropDownPopup extends ListPopup {
    public final AdapterView adapterView;
    public ListAdapter adapter;

    public DropDownPopup(PopupWindow popupWindow, AdapterView adapterView) {
        super(popupWindow);
        this.adapterView = adapterView;
    }
}
