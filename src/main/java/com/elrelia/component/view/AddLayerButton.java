/*
 * A Spinner used as a button for adding a local layer. The adapter built from this view shows the
 * entries, and the selection listener handles the one chosen. The icon and name arrays describe
 * the layer types for display.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.elrelia.component.activity.SpinnerSelectionListener3;
import com.tssystems.photomate3.R;

import app.ui.LayerSpinnerAdapter;
import listeners.AddLayerListener;

/**
 * Spinner that adds a local correction layer in Develop. Entry 0 is the button itself; entries 1 to
 * 6 are the layer types in the order SpinnerSelectionListener3 handles them: gradient, circular
 * gradient, subject mask, lasso, threshold and clone.
 */
public class AddLayerButton extends Spinner {
    /**
     * Parallel to layerNames: index i of both arrays is the same layer type, so both must keep the
     * same length and order.
     */
    public static final int[] layerIcons = {
            R.drawable.ic_layer_gradient,
            R.drawable.ic_layer_circular,
            R.drawable.ic_layer_mask,
            R.drawable.ic_layer_lasso,
            R.drawable.ic_layer_threshold,
            R.drawable.ic_layer_clone,
    };
    public static final int[] layerNames = {
            R.string.gradientName,
            R.string.circularGradientName,
            R.string.segmentationForeground,
            R.string.lassoName,
            R.string.thresholdName,
            R.string.cloneName,
    };

    /**
     * The constructor does not set this; the owner assigns it.
     */
    public AddLayerListener listener;

    public AddLayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new LayerSpinnerAdapter(this));
        setOnItemSelectedListener(new SpinnerSelectionListener3(this, 3));
    }
}
