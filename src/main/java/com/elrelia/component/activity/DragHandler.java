/*
 * Listens to drag events for two jobs, picked by kind. Kind 0 reorders Develop's adjustment panels
 * while one is dragged over another and saves the order to preferences. Any other kind resizes the
 * target view's width to follow the drag's X position. Kind 0 depends on LongClickHandler having
 * set develop.draggedPanel when the drag started.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.List;

public final class DragHandler implements View.OnDragListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public DragHandler(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onDrag(@NonNull View v, @NonNull DragEvent event) {
        switch(this.kind) {
            case 0:
                Develop develop = (Develop)((Object)this.target);
                ViewGroup vg = (ViewGroup)v.getParent();
                if(vg == null) break;
                // posTarget holds the index of the panel being dragged, and posDragged holds the
                // index of the view under the drag.
                int posTarget = vg.indexOfChild((View)develop.draggedPanel);
                int posDragged = vg.indexOfChild(v);
                // Action 2 is DragEvent.ACTION_DRAG_LOCATION, so the move happens continuously as
                // the pointer travels.
                if(event.getAction() == 2) {
                    // Rounding y/height chooses the slot: the upper half of the view keeps its
                    // index and the lower half adds one. For a view at index 3 with height 100 and
                    // y 70, this gives 3 + 1 = 4.
                    int indexToMove = posDragged + Math.round(event.getY() / ((float)v.getHeight()));
                    // Nothing moves when the panel is already there or when the index would be
                    // past the last child.
                    if((posTarget == indexToMove) || (indexToMove >= vg.getChildCount())) break;
                    vg.removeView((View)develop.draggedPanel);
                    vg.addView((View)develop.draggedPanel, indexToMove);
                    // The order is read back from the xmpPanels container's child tags and saved
                    // as one string, so the next Develop session can rebuild the same sequence.
                    vg = (ViewGroup)develop.findViewById(R.id.xmpPanels);
                    List<String> list = new ArrayList<>();
                    for(int i = 0; i < vg.getChildCount(); ++i) {
                        list.add((String)vg.getChildAt(i).getTag());
                    }
                    String s = Develop.serializePanelOrder(list);
                    SharedPreferences.Editor editor = develop.preferences.edit();
                    editor.putString("developPanelOrder", s);
                    editor.commit();
                }
                break;
            default:
                View obj = (View)this.target;
                event.getX();
                ViewGroup.LayoutParams params = obj.getLayoutParams();
                params.width = (int)event.getX();
                obj.setLayoutParams(params);
        }
        // Returning true for every event keeps this listener receiving the drag after
        // ACTION_DRAG_STARTED.
        return true;
    }
}
