package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import widget.ActionViewHolder;

/**
 * Stand-in for androidx.appcompat.widget.Toolbar: the framework's Toolbar, plus P3, the holder of
 * the expanded action view's item.
 */
public class Toolbar extends android.widget.Toolbar {
    public ActionViewHolder P3;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
