/*
 * Inflates the hint layout without a parent, puts the given string in its hintText view and
 * returns the detached view for the caller to place.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tssystems.photomate3.R;

public class HintViewFactory {

    public static View createHint(Context context, String hint){
        View current = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.hint, null);
        ((TextView)current.findViewById(R.id.hintText)).setText(hint);
        
        return current;
    }
    
    
}
