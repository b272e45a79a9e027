/*
 * Runs off the UI thread: it resolves the file at index, recycles the activity's current bitmap,
 * decodes a replacement into that same shared field, then posts a DevelopUpdateRunnable carrying
 * this thread, flag, index and file back to the UI thread.
 */
package com.elrelia.component.activity;

import app.filebrowser.ExtendedFile;

/** Reloads the high-resolution bitmap in the background and updates the UI when done. */
public final class BitmapReloadThread extends Thread {
    public final Develop develop;
    public final int index;
    public final int flag;

    public BitmapReloadThread(Develop develop, int index, int flag) {
        this.develop = develop;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int idx = index;
        ExtendedFile folder = develop.getFile(idx);
        if (develop.bitmapData != null) {
            develop.bitmapData.recycle();
        }
        develop.bitmapData = develop.decodeBitmap(folder, null, true, true);
        develop.runOnUiThread(new DevelopUpdateRunnable(this, flag, idx, folder));
    }
}
