/*
 * Decides what follows an access check. A non-null DecodeResult is an error and is only logged.
 * Without granted access, Gallery2 is relaunched with the "force" extra set. Only when both checks
 * pass does the stored callback run.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.view.DecodeResult;
import app.work.TaskRunnable;

public final class ResultHandler {
    public final Activity activity;
    public final TaskRunnable callback;
    public ResultHandler(Activity activity, TaskRunnable callback) {
        this.activity = activity;
        this.callback = callback;
    }
    public final void handleResult(DecodeResult decodeResult) {
        if(decodeResult != null) {
            String[] permissions = Gallery2.permissions;
            Log.w("error", decodeResult.code + ": " + decodeResult.message);
            return;
        }
        if(!Gallery2.accessState.isGranted()) {
            Activity a = this.activity;
            Intent intent = new Intent(a, Gallery2.class);
            intent.putExtra("force", true);
            a.startActivity(intent);
            return;
        }
        this.callback.run();
    }
}
