/*
 * When the loading dialog is cancelled, interrupts the held loading thread first and then has the
 * Develop screen's selection adapter notify its observers, so the list views bound to it rebind.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;

import app.curves.ActivityHolder;

public final class CancelLoadListener implements DialogInterface.OnCancelListener {
    public final Develop develop;
    public final ActivityHolder loadingThread;

    public CancelLoadListener(Develop develop, ActivityHolder activityHolder) {
        this.develop = develop;
        this.loadingThread = activityHolder;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.loadingThread.interrupt();
        this.develop.selection.notifyDataSetChanged();
    }
}
