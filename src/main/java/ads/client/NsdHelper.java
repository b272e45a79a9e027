/*
 * Holds five untyped slots plus activity and executorHolder. Which slots are set depends on the
 * constructor, and readers cast each slot to the type they expect. The popup constructor wires the
 * PopupMenu's listeners to read fourth and fifth when an event happens, not when the holder is
 * built.
 */
package ads.client;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.elrelia.component.Threading.ThreadExecutor;

import menu.MenuBuilder;
import menu.MenuPopupHelper;

/**
 * Holder of several screens' helpers (merged), its slots typed by the screen that made it. As
 * QuickView's rating environment: first is the rating and label store, second the activity,
 * fourth its SharedPreferences, fifth an optional Runnable run on the UI thread after a rating
 * changed, and executorHolder the executor the rating loads run on. As a popup menu at an anchor
 * view (the two-argument constructor): first is its menu (MenuBuilder), second the context,
 * third the popup helper that shows it, fourth the item click listener and fifth the dismiss
 * listener (both PopupMenu listeners, set before the popup is shown).
 */
public final class NsdHelper {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object activity;
    public ThreadExecutor executorHolder;

    public NsdHelper(Object store, Object activity, Object preferences, Object refresh, ThreadExecutor executor) {
        this.first = store;
        this.second = activity;
        // activity repeats second here. The popup constructor leaves activity, third and
        // executorHolder null.
        this.activity = activity;
        this.fourth = preferences;
        this.fifth = refresh;
        this.executorHolder = executor;
    }

    public NsdHelper(Context context, View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        MenuBuilder menu = new MenuBuilder(popup.getMenu());
        MenuPopupHelper helper = new MenuPopupHelper(popup, menu, anchor);
        this.first = menu;
        this.second = context;
        this.third = helper;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener set, the click is reported as not handled (false).
                return fourth != null && ((PopupMenu.OnMenuItemClickListener) fourth).onMenuItemClick(item);
            }
        });
        helper.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu dismissed) {
                // fifth is checked on each dismissal, so clearing it later stops the forwarding.
                if (fifth != null) {
                    ((PopupMenu.OnDismissListener) fifth).onDismiss(dismissed);
                }
            }
        });
    }
}
