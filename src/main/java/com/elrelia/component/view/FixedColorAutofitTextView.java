/*
 * Autofit text view subclass that adds no behaviour; it only forwards the XML constructor.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

public class FixedColorAutofitTextView extends AutofitTextView {
    public FixedColorAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
