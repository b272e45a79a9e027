package com.google.android.material.navigationrail;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Material's NavigationRailView: per-side fitsSystemWindows (n top, q bottom, r start). */
public class NavigationRailView extends FrameLayout {
    public Boolean n;
    public Boolean q;
    public Boolean r;

    public NavigationRailView(Context context) {
        super(context);
    }
}
