/*
 * Spinner for choosing a colour label, always measured as a fixed square. Label names come from
 * XmpSidecar.loadLabels on the default shared preferences, and setLabel maps a name to a selection
 * position; the adapter and selection listener come from PresetAdapter and
 * SpinnerSelectionListener3. A label-change callback is only stored and returned by its getter
 * here.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Spinner;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.component.activity.SpinnerSelectionListener3;

import app.gallery2.PresetAdapter;
import app.crop.XmpSidecar;
import app.ui.StringCallback;

/**
 * Spinner to choose a color label.
 */
public class LabelViewRound extends Spinner {
    /**
     * Side length used for both the measured width and height.
     */
    public final int labelSize;

    public final SharedPreferences preferences;
    public String label = "";

    public StringCallback labelChangeListener = null;
    public static final Integer[] LABEL_COLORS = { 0x33ffffff, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA };

    public LabelViewRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        labelSize = e9_2.a(context, 60f);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        PresetAdapter adapter = new PresetAdapter(this, getContext());
        setAdapter(adapter);
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(0xffffff);
        // Errors from setting the popup background or clearing the view background are swallowed
        // so construction still completes.
        try {
            setPopupBackgroundDrawable(backDrawable);
            this.setBackground(null);
        } catch (Throwable t) {
            // ignored
        }
        setOnItemSelectedListener(new SpinnerSelectionListener3(this, 4));
    }

    public final String getLabelAt(int at)
    {
        // -1 maps to no label; any other index reads the stored label list, which must be long
        // enough.
        if (at == -1) return "";
        return XmpSidecar.loadLabels(preferences)[at];
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public String getLabel() {
        return label;
    }

    /** Get label index
     * @return index in label array, 1-5 == color label, 0 == none
     */
    private int getLabelId() {
        // Only the first five stored labels are compared; a match at index i gives selection i +
        // 1, and no match gives 0.
        for (int i = 0; i < 5; i++) {
            if (getLabelAt(i).equals(label)) return i+1;
        }
        return 0;
    }

    public void setLabel(final String label) {
        this.label = label;
        // Null is stored as empty, so getLabel never returns null.
        if (label == null) this.label = "";
        Log.d("LabelView", "label: "+ this.label);
        setSelection(getLabelId());
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Both dimensions are forced to labelSize exactly, ignoring the parent's constraints.
        final int size = MeasureSpec.makeMeasureSpec(labelSize, MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }

    public void setOnLabelChangeListener(final StringCallback mListener) {
        this.labelChangeListener = mListener;
    }

    public StringCallback getOnLabelChangeListener() {
        return labelChangeListener;
    }
}
