/*
 * Handles long presses for two uses, picked by kind. Kind 0 starts dragging a Develop panel, and
 * DragHandler then reorders the panel. Any other kind edits a freeform shape in an EditableLayer
 * by removing the point under the touch or inserting a new one. Points are stored as a flat array
 * of x, y pairs, which is why every step moves by two.
 */
package com.elrelia.component.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elrelia.component.view.modules.EditableLayer;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public LongClickHandler(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean onLongClick(View v) {
        switch(this.kind) {
            case 0:
                ViewGroup vg = (ViewGroup)v.getParent();
                ((Develop)(this.target)).draggedPanel = (View)v.getParent();
                v.startDrag(null, new View.DragShadowBuilder(v), null, 0);
                return true;
            default:
                // a long press removes the touched point or inserts a new one at the touch position
                EditableLayer layer = (EditableLayer)target;
                float[] a1 = EditableLayer.mappedPointsOf(layer);
                boolean result = false;
                if(a1 != null && layer.xmp.isFreeform()) {
                    // A hit returns the index of that point's x value, and a miss returns -1.
                    int i = layer.hitTestPoint(a1);
                    if(i != -1) {
                        // Removal drops the pair at i. With six values and i = 2, the first pair
                        // and the pair from index 4 remain, giving four values.
                        float[] a2 = new float[a1.length - 2];
                        if(i >= 0) {
                            System.arraycopy(a1, 0, a2, 0, i);
                        }
                        int length = a1.length;
                        if(length - (i + 2) >= 0) {
                            System.arraycopy(a1, i + 2, a2, i, a1.length - (i + 2));
                        }
                        EditableLayer.setPointsOf(layer, a2);
                    }
                    else {
                        float[] a3 = new float[a1.length + 2];
                        // The new point goes either at findNearestPoint(0) or just before it (at
                        // j-2), depending on that index and findNearestPoint(1).
                        int j = layer.findNearestPoint(0);
                        // For example, take j = 4 with findNearestPoint(1) = 6. The else branch
                        // runs, copies a1[0..1], puts the touch at indexes 2 and 3, and shifts
                        // a1[2..5] to index 4. With j = 0, the first branch puts the touch first
                        // and shifts everything else along.
                        if(layer.findNearestPoint(1) < j || j < 2) {
                            if(j >= 0) {
                                System.arraycopy(a1, 0, a3, 0, j);
                            }
                            a3[j] = layer.touchX;
                            a3[j + 1] = layer.touchY;
                            int size = a3.length;
                            int offset = j + 2;
                            if(size - offset >= 0) {
                                System.arraycopy(a1, j, a3, offset, a3.length - offset);
                            }
                        }
                        else {
                            int offset = j - 2;
                            System.arraycopy(a1, 0, a3, 0, offset);
                            a3[offset] = layer.touchX;
                            a3[j - 1] = layer.touchY;
                            int size = a3.length;
                            if(size - j >= 0) {
                                System.arraycopy(a1, offset, a3, j, a3.length - j);
                            }
                        }
                        EditableLayer.setPointsOf(layer, a3);
                    }
                    result = true;
                }
                // The press is consumed only when the layer had points and a freeform shape.
                // Otherwise false lets other handling proceed.
                return result;
        }
    }
}
