package drawer;

import android.view.View;

/** Stand-in for androidx.drawerlayout.widget.DrawerLayout.DrawerListener (the calls the app handles). */
public interface DrawerCallback {
    /**
     * Takes no drawer view, unlike DrawerListener.onDrawerSlide(View, float).
     */
    void onSlide(float drawerOffset);

    void onOpened(View drawerView);

    void onClosed(View drawerView);
}
