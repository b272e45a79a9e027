/*
 * Runs on the UI thread and reloads the image with its sidecar; only when that succeeds does it
 * reapply the settings and show a toast.
 */
package com.elrelia.component.activity;

import android.widget.Toast;

import com.tssystems.photomate3.R;

/**
 * Posted to Develop after its sidecar was changed off the UI thread (ClickDispatcher kind 1, the
 * XMP text import; kind 4 here): the controls and the image show the new settings.
 */
public final class RefreshTask implements Runnable {
    public final Develop develop;
    public final int kind;

    public RefreshTask(Develop develop, int kind) {
        this.develop = develop;
        this.kind = kind;
    }

    @Override
    public void run() {
        // text that is not XMP leaves the settings as they were (loadImage tells the user)
        if (develop.loadImage(develop.xmpSidecar)) {
            develop.applyXmp(develop.xmpSidecar, true);
            // The count in the message is always 1 here, as one sidecar is imported.
            Toast.makeText(develop, develop.getString(R.string.xmpImported).replace("%1", "1"), Toast.LENGTH_SHORT).show();
        }
    }
}
