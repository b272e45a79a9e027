/*
 * Drives the drawer toggle in the gallery's toolbar. It animates an ArrowDrawable as the drawer
 * slides, switches the toolbar title between the gallery's opened and closed titles, and installs
 * the arrow as the navigation icon. Drawer events arrive through the DrawerCallback methods, which
 * call setPosition and write the ToolbarWrapper's title fields directly. syncState reads the
 * current drawer state from the DrawerLayout and brings the arrow, the navigation icon and the
 * home description in line with it.
 */
package com.elrelia.component.activity;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tssystems.photomate3.R;

import compat.ActivityDelegate;
import compat.DecorActionBar;
import drawer.DrawerCallback;
import graphics.ArrowDrawable;
import views.ViewAccessibility;
import widget.ToolbarWrapper;

public final class DrawerToggleHelper implements DrawerCallback {
    public final Gallery activity;
    public final int openResId;
    public final int closeResId;
    public final ArrowDrawable arrowDrawable;
    public final DrawerLayout drawerLayout;
    public final androidx.emoji2.text.o_2 actionBarDelegate;

    /**
     * Set once the navigation-icon warning has been logged, so syncState writes it at most once
     * for each helper.
     */
    public boolean warningLogged;


    public DrawerToggleHelper(Gallery context, Gallery host, DrawerLayout layout) {
        activity = context;
        warningLogged = false;
        androidx.emoji2.text.o_2 delegate =
                new androidx.emoji2.text.o_2((ActivityDelegate) host.getActivityDelegate(), 17);
        actionBarDelegate = delegate;
        drawerLayout = layout;
        openResId = R.string.drawerOpen;
        closeResId = R.string.drawerClose;
        arrowDrawable = new ArrowDrawable(((ActivityDelegate) delegate.b).getThemedContext());
        delegate.q();
    }

    @Override // drawer.DrawerCallback
    public void onSlide(float drawerOffset) {
        // Clamps the offset to [0, 1]. For example, 1.2 becomes 1.0 and -0.1 becomes 0.0.
        setPosition(Math.min(1.0f, Math.max(0.0f, drawerOffset)));
    }

    @Override // drawer.DrawerCallback
    public void onOpened(View drawerView) {
        DecorActionBar actionBar = activity.getDecorActionBar();
        CharSequence openedTitle = activity.openedTitle;
        ToolbarWrapper impl = (ToolbarWrapper) actionBar.decorToolbar;
        // titleSet is raised before the check below, so the accessibility pane title follows
        // whenever the toolbar title is set.
        impl.titleSet = true;
        Toolbar toolbar = impl.toolbar;
        impl.title = openedTitle;
        // The Toolbar itself changes only when bit 8 of displayOptions is set; otherwise the title
        // is only stored on the wrapper.
        if ((impl.displayOptions & 8) != 0) {
            toolbar.setTitle(openedTitle);
            if (impl.titleSet) {
                ViewAccessibility.setPaneTitle(toolbar.getRootView(), openedTitle);
            }
        }
        activity.invalidateOptionsMenu();
        // Unlike onClosed, opening also calls setDisplayOptions(0, 1) after the menu is
        // invalidated.
        activity.getDecorActionBar().setDisplayOptions(0, 1);
    }

    @Override // drawer.DrawerCallback
    public void onClosed(View drawerView) {
        DecorActionBar actionBar = activity.getDecorActionBar();
        CharSequence closedTitle = activity.closedTitle;
        ToolbarWrapper impl = (ToolbarWrapper) actionBar.decorToolbar;
        impl.titleSet = true;
        Toolbar toolbar = impl.toolbar;
        impl.title = closedTitle;
        if ((impl.displayOptions & 8) != 0) {
            toolbar.setTitle(closedTitle);
            if (impl.titleSet) {
                ViewAccessibility.setPaneTitle(toolbar.getRootView(), closedTitle);
            }
        }
        activity.invalidateOptionsMenu();
    }

    public void setPosition(float position) {
        ArrowDrawable arrowDrawable = this.arrowDrawable;
        // Mirroring changes only at the exact ends: reaching 1.0 sets it and reaching 0.0 clears
        // it, so in between the arrow keeps the orientation from the last end it reached.
        // invalidateSelf runs only when the flag actually changes.
        if (position == 1.0f) {
            if (!arrowDrawable.mirrored) {
                arrowDrawable.mirrored = true;
                arrowDrawable.invalidateSelf();
            }
        } else if (position == 0.0f && arrowDrawable.mirrored) {
            arrowDrawable.mirrored = false;
            arrowDrawable.invalidateSelf();
        }
        arrowDrawable.setProgress(position);
    }

    public void syncState() {
        DrawerLayout drawerLayout = this.drawerLayout;
        int drawablePosition;
        View drawerView = drawerLayout.d(8388611);
        // A missing drawer view counts as closed.
        boolean open = drawerView != null ? DrawerLayout.k(drawerView) : false;
        if (open) {
            setPosition(1.0f);
        } else {
            setPosition(0.0f);
        }
        View drawerView2 = drawerLayout.d(8388611);
        open = drawerView2 != null ? DrawerLayout.k(drawerView2) : false;
        // The description names the next action: the close string when the drawer is open, the
        // open string when it is closed.
        if (open) {
            drawablePosition = this.closeResId;
        } else {
            drawablePosition = openResId;
        }
        if (!warningLogged) {
            ActivityDelegate delegateHolder = (ActivityDelegate) actionBarDelegate.b;
            delegateHolder.ensureDecor();
            DecorActionBar actionBar = delegateHolder.actionBar;
            // Warns when there is no action bar, or when bit 4 of displayOptions (the flag the
            // message ties to home-as-up) is clear. warningLogged is set only when the warning is
            // actually written.
            if (actionBar == null || (((ToolbarWrapper) actionBar.decorToolbar).displayOptions & 4) == 0) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                warningLogged = true;
            }
        }
        ActivityDelegate delegateHolder_1 = (ActivityDelegate) actionBarDelegate.b;
        boolean showAsAction = true;
        Drawable arrowDrawable;
        delegateHolder_1.ensureDecor();
        DecorActionBar actionBar = delegateHolder_1.actionBar;
        if (actionBar != null) {
            ToolbarWrapper impl = (ToolbarWrapper) actionBar.decorToolbar;
            arrowDrawable = this.arrowDrawable;
            impl.navigationIcon = arrowDrawable;
            showAsAction = (impl.displayOptions & 4) != 0;
            Toolbar toolbar = impl.toolbar;
            // With bit 4 clear the navigation icon is removed. Otherwise the arrow is shown, or
            // the wrapper's default icon if the arrow is null.
            if (showAsAction) {
                if (arrowDrawable == null) {
                    arrowDrawable = impl.defaultNavigationIcon;
                }
                toolbar.setNavigationIcon(arrowDrawable);
            } else {
                toolbar.setNavigationIcon(null);
            }
            ToolbarWrapper impl_1 = (ToolbarWrapper) actionBar.decorToolbar;
            // A resource id of 0 clears the description instead of looking up a string.
            impl_1.homeDescription = drawablePosition != 0 ? impl_1.toolbar.getContext().getString(drawablePosition) : null;
            impl_1.updateHomeDescription();
        }
    }
}
