package com.google.android.material.textfield;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Stand-in for Material's TextInputLayout: its input frame (e). */
public class TextInputLayout extends LinearLayout {
    public final FrameLayout e;

    public TextInputLayout(Context context) {
        super(context);
        e = new FrameLayout(context);
        addView(e);
    }
}
