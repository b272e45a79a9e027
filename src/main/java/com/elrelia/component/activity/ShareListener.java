/*
 * Shares images from QuickView and starts an ad load for it. deliver sends the first URI of a list
 * through the system chooser. onResult passes the given request callback to an ad load.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import adcore.RequestConfigurationCallback;
import app.filebrowser.ListConsumer;
import interstitial.AdLoader;
import app.gallery.BitmapCache;

import java.util.ArrayList;

public final class ShareListener implements ListConsumer, ResultCallback {
    public final QuickView quickView;

    public ShareListener(QuickView quickView) {
        this.quickView = quickView;
    }

    @Override // app.filebrowser.ListConsumer
    public void deliver(ArrayList arrayList) {

        Context quickView = this.quickView;
        BitmapCache cache = QuickView.bitmapCache;
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
            // the shared URI. Only the first list entry is sent; an empty list throws inside the
            // try and ends in the error toast.
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) arrayList.get(0));
            quickView.startActivity(Intent.createChooser(intent, quickView.getString(R.string.shareVia)));
        } catch (Throwable th) {
            th.printStackTrace();
            Toast.makeText(quickView, R.string.errorSorry, 0).show();
        }
    }

    @Override // com.elrelia.component.activity.ResultCallback
    public void onResult(RequestConfigurationCallback requestConfigurationCallback) {

        QuickView quickView = this.quickView;
        // QuickView's activity is the load context, and a PreviewStatusListener in mode 1 for this
        // QuickView is passed as the listener.
        AdLoader.load(quickView.activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", requestConfigurationCallback, new PreviewStatusListener(quickView, 1));
    }
}
