package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for com.google.android.material.button.MaterialButton (Material Components): the
 * framework's Button does the work.
 */
public class MaterialButton extends Button {
    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The posted update of the button's icon: lays the button out again. */
    public static void a(MaterialButton button) {
        button.requestLayout();
    }
}
