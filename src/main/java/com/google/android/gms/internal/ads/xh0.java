/*
 * Handler on the main looper, so results posted from worker threads are applied on the UI thread.
 * kind selects the behaviour: kind 2 binds a result into a grid cell, and kind 3 counts and logs
 * messages in count. Any other kind uses Handler's default.
 */
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Main-thread handler, told apart by kind. Kind 2 (the gallery grid) puts a decoded thumbnail or
 * an icon into its cell: obj holds the cell's image view, the cell, the BitmapHolder and the id
 * the cell was bound with; what 4 marks an icon. Kind 3 (the camera import) receives the file
 * listing's progress, one message per file seen, with the file name in obj.
 */
public final class xh0 extends Handler {
    public final int kind;
    public int count;

    public xh0(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        switch (this.kind) {
            case 2: {
                // obj must be a four-element array: the image view, the cell view, the
                // BitmapHolder and the Double id.
                Object[] parts = (Object[]) message.obj;
                com.elrelia.component.view.ExtendedImageView image = (com.elrelia.component.view.ExtendedImageView) parts[0];
                android.view.View cell = (android.view.View) parts[1];
                // The cell shows another position by now: the result is dropped.
                if (image == null || !image.hasImageId((Double) parts[3])) {
                    return;
                }
                image.setImageBitmapData((decoder.BitmapHolder) parts[2]);
                // Only what 4 switches to icon mode; other messages set the bitmap and leave the
                // scale type as it was.
                if (message.what == 4) {
                    image.setIsIcon(true);
                    image.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
                }
                // The loading indicator is hidden only when the cell has one.
                android.view.View loading = cell.findViewById(com.tssystems.photomate3.R.id.loadingCell);
                if (loading != null) {
                    loading.setVisibility(android.view.View.GONE);
                }
                return;
            }
            case 3:
                // count starts at 0 and is never reset, so the third message is logged as listed
                // 3.
                this.count++;
                Log.d("mtp", "listed " + this.count + ": " + message.obj);
                return;
            default:
                super.handleMessage(message);
        }
    }
}
