/*
 * Material button that shows a checkbox-style icon in its right compound-drawable slot, chosen
 * from a checked flag and a visibility flag. Either setter updates its flag and then rebuilds the
 * drawables, padding each horizontally, and click listeners are wrapped in ActionClickListener
 * before being registered.
 */
package com.elrelia.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.google.android.material.button.MaterialButton;
import com.elrelia.component.activity.ActionClickListener;
import com.tssystems.photomate3.R;

public class EditToggleButton extends MaterialButton {
    public final Drawable uncheckedDrawable;
    public final Drawable checkedDrawable;
    public final Drawable invisibleDrawable;
    public int minTouchSize = 62;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public boolean checkboxVisible = true;

    public EditToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        uncheckedDrawable = getContext().getResources().getDrawable(R.drawable.ic_checkbox_off);
        checkedDrawable = getContext().getResources().getDrawable(R.drawable.ic_checkbox_on);
        invisibleDrawable = getContext().getResources().getDrawable(R.drawable.ic_checkbox_invisible);
        minTouchSize = e9_2.a(context, 62);
        updateCompoundDrawables();
    }

    public final void updateCompoundDrawables()
    {
        // Slot 2 of the left, top, right, bottom array is the right drawable; hidden wins over
        // checked, which wins over unchecked.
        Drawable[] inits = getCompoundDrawables();
        inits[2] = uncheckedDrawable;
        if (checked) {
            inits[2] = checkedDrawable;
        }
        if (!checkboxVisible) {
            inits[2] = invisibleDrawable;
        }

        int inset = (int)(getResources().getDisplayMetrics().density*10);

        // Each drawable gets an inset of 10 density units on both sides; ones wrapped by an
        // earlier call are left alone so insets do not stack, while the freshly chosen right icon
        // is wrapped once.
        for (int i = 0; i < inits.length; i++) {
            if (inits[i] != null && !(inits[i] instanceof InsetDrawable)) { inits[i] = new InsetDrawable(inits[i], inset, 0, inset, 0); }
        }

        setCompoundDrawablesWithIntrinsicBounds(inits[0], inits[1], inits[2], inits[3]);
    }

    /**
     * Starts true, so a new button shows the checked icon.
     */
    public boolean checked = true;
    public float touchX;

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the x position of the press is kept; the y value is read and discarded.
            touchX = me.getX();
            me.getY();
        }
        return super.onTouchEvent(me);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener mListener) {
        this.checkedChangeListener = mListener;
    }

    /**
     * Changes only the icon; no listener is called here.
     */
    public void setToggleChecked(boolean mChecked) {
        checked = mChecked;
        updateCompoundDrawables();
    }

    public void setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
        updateCompoundDrawables();
    }


    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Whatever listener is passed, null included, is wrapped, so the registered listener is
        // always an ActionClickListener.
        super.setOnClickListener(new ActionClickListener(this, 4, l));
    }




}
