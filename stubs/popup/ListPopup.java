package popup;

import android.widget.PopupWindow;

/**
 * Stand-in for androidx.appcompat.widget.ListPopupWindow: a framework
 * PopupWindow showing a DropDownList.
 */
public class ListPopup {
    public final PopupWindow popupWindow;
    public DropDownList listView;

    public ListPopup(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void dismiss() {
        // Only dismisses the window and leaves listView set, while ListPopupWindow.dismiss also
        // clears its drop-down list.
        popupWindow.dismiss();
    }
}
