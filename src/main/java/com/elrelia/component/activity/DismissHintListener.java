/*
 * Dismiss listener that sets the hint-off flag to true in the given preferences when the checkbox
 * is checked at dismissal. An unchecked box leaves any stored value alone, so this listener never
 * turns the hint back on.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

public final class DismissHintListener implements DialogInterface.OnDismissListener {
    public final CheckBox  hintCheckBox;
    public final SharedPreferences preferences;

    public DismissHintListener(CheckBox hintCheckBox, SharedPreferences preferences) {
        this.hintCheckBox = hintCheckBox;
        this.preferences = preferences;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        boolean isChecked = hintCheckBox.isChecked();
        if (isChecked) {
            // commit writes synchronously and returns only once the value is stored.
            preferences.edit().putBoolean("windowsCompanionHintOff", true).commit();
        }
    }
}
