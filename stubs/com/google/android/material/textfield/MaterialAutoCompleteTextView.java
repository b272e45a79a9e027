package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import popup.ListPopup;

/**
 * Stand-in for com.google.android.material.textfield.MaterialAutoCompleteTextView (Material
 * Components): the framework AutoCompleteTextView; e is the popup its items are listed in, a turns
 * a picked item into the text shown.
 */
public class MaterialAutoCompleteTextView extends AutoCompleteTextView {
    public ListPopup e;

    public MaterialAutoCompleteTextView(Context context) {
        super(context);
    }

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CharSequence a(MaterialAutoCompleteTextView view, Object item) {
        return view.convertSelectionToString(item);
    }
}
