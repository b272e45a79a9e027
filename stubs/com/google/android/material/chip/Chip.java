package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.widget.NestedScrollParent;

/**
 * Stand-in for com.google.android.material.chip.Chip (Material Components, a checkable
 * AppCompatCheckBox): the framework CheckBox does the checking and drawing.
 */
public class Chip extends CheckBox {
    /** Chip's internal listener (its group's checkable group), told of check changes first. */
    public NestedScrollParent q;
    /** The app's own listener, told after the internal one. */
    public CompoundButton.OnCheckedChangeListener n;

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
