/*
 * Responds to a button in an about-screen dialog. Every mode first applies the captured checkbox,
 * position and label through AboutActivity.applyChoice. Mode 0 then opens a second dialog that
 * asks for a benchmark user name. That dialog's single-line text field is its custom view, and its
 * submit button hands the activity, the holder's b value and the field to NameConfirmListener.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tssystems.photomate3.R;

import alert.AlertParams;
import dialog.DialogBuilder;

public final class AboutDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final com.google.android.gms.internal.ads.d5_2 holder;
    public final CheckBox checkBox;
    public final int position;
    public final String label;

    /**
     * The last argument selects the mode, and any value other than 0 only applies the choice.
     */
    public AboutDialogClickListener(com.google.android.gms.internal.ads.d5_2 holder, CheckBox checkBox, int i, String str, int i4) {
        this.mode = i4;
        this.holder = holder;
        this.checkBox = checkBox;
        this.position = i;
        this.label = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i4 = this.position;
        String str = this.label;
        com.google.android.gms.internal.ads.d5_2 holder = this.holder;
        switch (this.mode) {
            case 0:
                AboutActivity.applyChoice((AboutActivity) ((ActivityHolder) holder.d).activity, this.checkBox, i4, str);
                AboutActivity aboutActivity = (AboutActivity) ((ActivityHolder) holder.d).activity;
                long j10 = holder.b;
                DialogBuilder dialogBuilder = new DialogBuilder(aboutActivity);
                dialogBuilder.setTitle(R.string.submitBenchmark);
                dialogBuilder.setMessage(R.string.submitBenchmarkUser);
                EditText editText = new EditText(aboutActivity);
                editText.setHint(R.string.benchmarkUser);
                editText.setSingleLine();
                ((AlertParams) dialogBuilder.params).view = editText;
                // Cancel gets no listener, so pressing it submits nothing.
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.setPositiveButton(R.string.submit, new NameConfirmListener(aboutActivity, j10, editText));
                dialogBuilder.show();
                break;
            default:
                AboutActivity.applyChoice((AboutActivity) ((ActivityHolder) holder.d).activity, this.checkBox, i4, str);
                break;
        }
    }
}
