package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Firebase transport's AlarmManagerSchedulerBroadcastReceiver: the receiver of the
 * upload alarms; no uploads are scheduled in this build, so it has nothing to run. {@code a} is its
 * static state read by the app.
 */
public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static int a;

    /**
     * Empty, while the library's receiver runs the upload the alarm names.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
