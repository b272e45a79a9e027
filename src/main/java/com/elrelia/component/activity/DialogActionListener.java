/*
 * Handles dialog button clicks by dispatching on an action code fixed at construction. The stored
 * target is cast to the type that code expects, and one step runs. The steps are starting an
 * export, closing or opening a screen, launching a folder picker, recording the clicked index,
 * running a callback, or setting a date spinner's mode.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.rarepebble.colorpicker.ColorPreference;
import com.elrelia.component.view.LibrarySpinnerDates;

import java.util.concurrent.atomic.AtomicInteger;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                ((ExportActivity) ((ExportOrHistogramThread) ((androidx.activity.j_2) this.target).b).owner).startExport(true);
                return;
            case 1:
                ((ExportHandler) this.target).activity.finish();
                return;
            case 2:
                int i2 = ExportWorkerActivity.DEFAULT_MODE;
                ((ExportWorkerActivity) this.target).openResultViewer();
                return;
            case 3:
                // 2002 is the request code that comes back with the picker's result.
                PickFolder.start((Activity) this.target, 2002);
                return;
            case 4:
                ((AtomicInteger) this.target).set(i);
                return;
            case 5:
                ((e4.g) this.target).b();
                return;
            case 6:
                e4.b0_2 intentLauncher = b4.p_2.A.c;
                e4.b0_2.n(((e4.i_2) this.target).a, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
                return;
            case 7:
                ColorPreference colorPreference = (ColorPreference) this.target;
                if (ColorPreference.b(colorPreference)) {
                    colorPreference.c(null);
                    return;
                }
                return;
            case 8:
                ((Runnable) this.target).run();
                return;
            // Any code above 8 lands here. The clicked position becomes the mode and modeSet marks
            // it as chosen. The listener runs only after both are stored, so it sees the new
            // values.
            default:
                LibrarySpinnerDates librarySpinnerDates = (LibrarySpinnerDates) this.target;
                librarySpinnerDates.modeIndex = i;
                librarySpinnerDates.modeSet = true;
                librarySpinnerDates.modeListener.run();
                return;
        }
    }

    /**
     * The action code is the second argument.
     */
    public DialogActionListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }
}
