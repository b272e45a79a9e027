/*
 * ImageView subclass with no behaviour of its own beyond forwarding the XML constructor.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedColorImageView extends ImageView {
    public FixedColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
