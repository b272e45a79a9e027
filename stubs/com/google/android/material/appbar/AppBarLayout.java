package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import app.compat.WindowInsets2;

/** Stand-in for Material's AppBarLayout: last insets (g) and status bar foreground (B3). */
public class AppBarLayout extends LinearLayout {
    public WindowInsets2 g;
    public Drawable B3;

    public AppBarLayout(Context context) {
        super(context);
    }

    public int getTopInset() {
        return g == null ? 0 : g.holder.getInsets(7).top;
    }
}
