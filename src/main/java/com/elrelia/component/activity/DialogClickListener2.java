/*
 * Dialog click handler whose behaviour depends on kind and on the owner object it was built with.
 * Kind 0 reopens the Gallery2 screen with a "force" flag. Kind 1 stores the clicked index in
 * element 0 of an int array. Any other kind treats the owner as a SizeLimitDialog and turns the
 * chosen list row into an export size limit, a custom-size prompt or a cleared limit.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import alert.AlertParams;
import dialog.DialogBuilder;
import export.SizeLimitDialog;

import com.elrelia.component.persistence.ExportPreference;
import com.tssystems.photomate3.R;

import androidx.emoji2.text.o_2;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    /**
     * The owner's type must match kind: an Activity for 0, an int[] for 1 and a SizeLimitDialog
     * otherwise, or the cast in onClick throws ClassCastException.
     */
    public DialogClickListener2(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        int sizeLimit;
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) this.owner;
                String[] strArr = Gallery2.STRING_TABLE;
                Intent intent = new Intent(activity, Gallery2.class);
                intent.putExtra("force", true);
                activity.startActivity(intent);
                return;
            case 1:
                int[] iArr = (int[]) this.owner;
                strArr = Gallery2.STRING_TABLE;
                // The array is a one-slot holder, so any code sharing the same array sees the
                // latest selected row.
                iArr[0] = i;
                return;
            default:
                SizeLimitDialog sizeDialog = (SizeLimitDialog) this.owner;
                ExportPreference exportPreference = (ExportPreference) sizeDialog.preference;
                Context context = (Context) sizeDialog.context;
                // Rows 0 to 5 map to fixed pixel limits that applySizeLimit stores; for example,
                // row 2 gives 1024. Row 6 opens a custom-value dialog, and any higher row clears
                // the limit.
                switch (i) {
                    case 0:
                        sizeLimit = 640;
                        break;
                    case 1:
                        sizeLimit = 800;
                        break;
                    case 2:
                        sizeLimit = 1024;
                        break;
                    case 3:
                        sizeLimit = 1280;
                        break;
                    case 4:
                        sizeLimit = 1600;
                        break;
                    case 5:
                        sizeLimit = 2048;
                        break;
                    default:
                        if (!(i == 6)) {
                            // Rows after 6 set the limit to 0 for the current export mode through
                            // the export activity and refresh its fileSize label from
                            // getSizeString.
                            o_2 callback = (o_2) sizeDialog.callback;
                            int mode = exportPreference.getExportMode();
                            ExportActivity exportActivity = ((ExportMenuClickListener) callback.b).activity;
                            exportActivity.exportPreference.setSizeLimit(0, mode);
                            ((TextView) exportActivity.findViewById(R.id.fileSize)).setText(exportActivity.exportPreference.getSizeString());
                            return;
                        }
                        // Row 6 asks for a custom size in a cancelable dialog: a value field
                        // prefilled with the current limit, with a "px" caption. OK passes the
                        // size dialog and the field to ClickDispatcher kind 17.
                        DialogBuilder builder = new DialogBuilder(context);
                        AlertParams params = (AlertParams) builder.params;
                        builder.setTitle(R.string.info_resize);
                        builder.setMessage(R.string.enterSize);
                        params.cancelable = true;
                        View contentView = LayoutInflater.from(context).inflate(R.layout.choose_value, null);
                        ((TextView) contentView.findViewById(R.id.caption)).setText("px");
                        EditText edit = (EditText) contentView.findViewById(R.id.value);
                        edit.setText(exportPreference.getSizeLimit() + "");
                        params.view = contentView;
                        edit.setInputType(4098);
                        builder.setPositiveButton(R.string.ok, new ClickDispatcher(sizeDialog, 17, edit));
                        builder.show();
                        return;
                }
                // Only rows 0 to 5 reach this call, because every other branch returns earlier.
                sizeDialog.applySizeLimit(sizeLimit);
                return;
        }
    }
}
