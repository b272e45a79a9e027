/*
 * Runnable whose run method reads a static int chosen by kind: kind 0 reads Gallery.REQUEST_CODE
 * and any other kind reads AlarmManagerSchedulerBroadcastReceiver.a. The value goes into a local,
 * and run has no other effect.
 */
package com.elrelia.component.activity;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class ReadStaticRunnable implements Runnable {
    public final int kind;

    public ReadStaticRunnable(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        switch (kind) {
            case 0: {
                final int requestCode = Gallery.REQUEST_CODE;
                return;
            }
            default: {
                final int value = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            }
        }
    }
}
