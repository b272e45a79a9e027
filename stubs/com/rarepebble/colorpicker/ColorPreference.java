package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.elrelia.component.activity.DialogActionListener;

/**
 * Stand-in for com.rarepebble.colorpicker.ColorPreference (not served): a preference holding a
 * colour as an int. Its dialog offers a list of plain colours instead of the library's HSV picker;
 * the neutral button clears the colour (the library's "default" button, DialogActionListener
 * kind 7). c() is setColor(), a()/b() the library's change checks for a colour and for clearing.
 */
public class ColorPreference extends DialogPreference {
    static final String[] NAMES = {"White", "Black", "Gray", "Red", "Yellow", "Green", "Cyan", "Blue", "Magenta"};
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private Integer color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** setColor: stores the colour (null removes it) and tells the screen. */
    public void c(Integer color) {
        this.color = color;
        if (color == null) {
            if (getSharedPreferences() != null) {
                getSharedPreferences().edit().remove(getKey()).apply();
            }
        } else {
            persistInt(color);
        }
        notifyChanged();
    }

    public Integer getColor() {
        return color != null ? color : (getSharedPreferences() != null && getSharedPreferences().contains(getKey()) ? getPersistedInt(0) : null);
    }

    /** Whether the listener accepts the colour. */
    public static boolean a(ColorPreference preference, int color) {
        return preference.callChangeListener(color);
    }

    /** Whether the listener accepts clearing the colour. */
    public static boolean b(ColorPreference preference) {
        return preference.callChangeListener(null);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setItems(NAMES, (dialog, which) -> {
            if (a(this, COLORS[which])) {
                c(COLORS[which]);
            }
        });
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton("Default", new DialogActionListener(this, 7));
    }
}
