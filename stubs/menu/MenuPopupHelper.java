package menu;

import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Stand-in for androidx.appcompat.view.menu.MenuPopupHelper: shows a
 * menu as a popup at its anchor view; hands on to the framework's PopupMenu.
 */
public class MenuPopupHelper {
    public final View anchor;
    public final PopupMenu popup;
    public final MenuBuilder menu;
    private boolean showing;
    private PopupMenu.OnDismissListener dismissListener;

    public MenuPopupHelper(PopupMenu popup, MenuBuilder menu, View anchor) {
        this.popup = popup;
        this.menu = menu;
        this.anchor = anchor;
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu dismissed) {
                showing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss(dismissed);
                }
            }
        });
    }

    public void setOnDismissListener(PopupMenu.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /** The framework popup places itself at the anchor; x, y and the flags are not used. */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        // Below API 29 the framework popup cannot force icons, so iconsVisible has no effect
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popup.setForceShowIcon(menu.iconsVisible);
        }
        popup.show();
        showing = true;
    }
}
