/*
 * Applies the stored choice on the about screen when its dialog is cancelled, so cancelling acts
 * like a plain button press. It gets the AboutActivity by casting the holder's d field to
 * ActivityHolder. It then passes the checkbox, position and label captured at construction to
 * AboutActivity.applyChoice.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.google.android.gms.internal.ads.d5_2;


public final class AboutCancelListener implements DialogInterface.OnCancelListener {
    public final d5_2 holder;
    public final CheckBox checkBox;
    public final int position;
    public final String label;

    public AboutCancelListener(d5_2 holder, CheckBox checkBox, int position, String label) {
        this.holder = holder;
        this.checkBox = checkBox;
        this.position = position;
        this.label = label;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AboutActivity aboutActivity = (AboutActivity) ((ActivityHolder) this.holder.d).activity;
        AboutActivity.applyChoice(aboutActivity, this.checkBox, this.position, this.label);
    }
}
