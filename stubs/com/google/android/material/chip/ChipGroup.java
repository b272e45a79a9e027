package com.google.android.material.chip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for com.google.android.material.chip.ChipGroup (Material Components): a framework
 * ViewGroup that lays its children out left to right and wraps them into new rows, with the given
 * horizontal and vertical spacing.
 */
public class ChipGroup extends ViewGroup {
    private int spacingHorizontal;
    private int spacingVertical;

    public ChipGroup(Context context) {
        super(context);
    }

    public void setChipSpacingHorizontal(int spacing) {
        spacingHorizontal = spacing;
        requestLayout();
    }

    public void setChipSpacingVertical(int spacing) {
        spacingVertical = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!unbounded && x > 0 && x + w > available) {
                x = 0;
                y += rowHeight + spacingVertical;
                rowHeight = 0;
            }
            x += w + spacingHorizontal;
            widest = Math.max(widest, x - spacingHorizontal);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Children are always placed from the left edge and never mirrored for right-to-left layouts,
     * unlike Material's FlowLayout (the base of ChipGroup), which lays rows out from the right in
     * RTL.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                x = 0;
                y += rowHeight + spacingVertical;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + spacingHorizontal;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
