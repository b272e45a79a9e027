/*
 * Shows a long toast for an OutOfMemoryError, posted to the main looper so it can be called from
 * any thread; every other Throwable is ignored.
 */
package com.elrelia.component.general;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.tssystems.photomate3.R;

public class Errors {
    public static void show(Context context, Throwable t) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (t instanceof OutOfMemoryError)
                    Toast.makeText(context, R.string.outOfMemory, Toast.LENGTH_LONG).show();
            }
        });
    }
}
