/*
 * Provides a spinner adapter over fixed labels that puts a lock icon on entries whose per-position
 * value differs from 2. It does this both for the closed spinner and for its drop-down. Every view
 * the ArrayAdapter returns passes through applyLockIcon before use.
 */
package com.elrelia.component.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.e9_2;
import com.elrelia.renderer.NativeRenderer;
import com.tssystems.photomate3.R;

public final class LockedItemSpinnerAdapter extends ArrayAdapter {
    public final Develop develop;
    public final boolean lockEnabled;
    public final int[] lockedValues;

    /**
     * The first Develop supplies the resources, colour and context for the icon. The second is the
     * context the ArrayAdapter inflates its views with.
     */
    public LockedItemSpinnerAdapter(Develop develop, Develop develop2, CharSequence[] charSequenceArr, boolean z, int[] iArr) {
        super(develop2, android.R.layout.simple_spinner_item, charSequenceArr);
        this.develop = develop;
        this.lockEnabled = z;
        this.lockedValues = iArr;
    }

    public final void applyLockIcon(View view, int i) {
        int i2;
        if (view instanceof TextView) {
            boolean z = this.lockEnabled;
            // Entries whose value is not 2 are shown with a lock icon.
            if (z && i >= 0) {
                // Negative positions, positions past the end of lockedValues, and a disabled lock
                // all get no icon. For example, values {2, 0} lock only position 1.
                int[] iArr = this.lockedValues;
                if (i < iArr.length) {
                    int lockedValue = iArr[i];
                    int[] iArr2 = NativeRenderer.FLIPPED_CHANNEL_ORDER;
                    if (lockedValue != 2) {
                        i2 = 1;
                    } else {
                        i2 = 0;
                    }
                } else {
                    i2 = 0;
                }
            } else {
                i2 = 0;
            }
            TextView textView = (TextView) view;
            int[] iArr3 = Develop.PANEL_IDS;
            Develop develop = this.develop;
            Drawable drawable = null;
            if (i2 != 0) {
                // The icon is a square as wide as the text size in pixels, so 42 px text gives a
                // 42x42 icon tinted with the secondary colour.
                int textSize = (int) textView.getTextSize();
                Drawable drawable2 = develop.getResources().getDrawable(R.drawable.ic_lock_closed);
                drawable2.setBounds(0, 0, textSize, textSize);
                drawable2.setTint(develop.getColor(R.color.colorSecondary));
                drawable = drawable2;
            }
            // The drawable is set even when it is null, so a recycled view loses an icon left over
            // from a locked entry.
            textView.setCompoundDrawables(null, null, drawable, null);
            if (i2 != 0) {
                textView.setCompoundDrawablePadding(e9_2.a(develop.context, 6.0f));
            }
        }
    }

    @Override // android.widget.BaseAdapter, android.widget.SpinnerAdapter
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View dropDownView = super.getDropDownView(i, view, viewGroup);
        applyLockIcon(dropDownView, i);
        return dropDownView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        applyLockIcon(view2, i);
        return view2;
    }
}
