/*
 * ImageButton subclass that only forwards the context and XML attributes to its parent.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FixedColorButton extends ImageButton {
    public FixedColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
