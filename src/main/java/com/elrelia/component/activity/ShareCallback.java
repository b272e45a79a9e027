/*
 * Fills the prepared share intent with the delivered uris and starts a chooser from the fragment,
 * titled with the share string.
 */
package com.elrelia.component.activity;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import app.filebrowser.ListConsumer;
import callbacks.InvocableCallback;

/**
 * Receives the shareable uris of the selected files (network files were cached first) and opens
 * the share chooser with them (kind 2); with no uris the failure callback runs.
 */
public final class ShareCallback implements ListConsumer {
    public final InvocableCallback onFailed;
    public final int kind;
    public final Intent intent;
    public final GalleryFragment fragment;

    public ShareCallback(InvocableCallback onFailed, int kind, Intent intent, GalleryFragment fragment) {
        this.onFailed = onFailed;
        this.kind = kind;
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public void deliver(ArrayList<Uri> list) {
        // null and an empty list are treated alike: no chooser opens and only the failure callback
        // runs.
        if (list == null || list.isEmpty()) {
            onFailed.invoke();
            return;
        }
        // The whole list goes under EXTRA_STREAM in one call.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(com.tssystems.photomate3.R.string.share)));
    }
}
