/*
 * Handler tied to the main looper, so handleMessage runs on the UI thread whatever thread sent the
 * message, and it may touch views. The type of owner depends on kind. Only kind 1 is handled here;
 * every other kind falls back to Handler's default.
 */
package com.google.android.gms.internal.ads;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.elrelia.component.activity.diashow;
import com.tssystems.photomate3.R;

/**
 * Main-thread handler of a screen, picked by kind. Kind 1 is the slideshow's: it runs the
 * slideshow's posted steps, and message 1 (from SlideshowFadeTask) puts the slowly zoomed matrix
 * onto the shown image.
 */
public class o11 extends Handler {
    public final Object owner;
    public final int kind;

    public o11(Object owner, int kind) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (kind) {
            case 1: {
                diashow slideshow = (diashow) owner;
                // Messages other than 1 are ignored. Once the slideshow is finished, a late matrix
                // is dropped rather than applied to its image view.
                if (msg.what == 1 && !slideshow.finished) {
                    ImageView preview = (ImageView) slideshow.findViewById(R.id.preview);
                    // obj must be the Matrix to apply; invalidate then asks for a redraw with it.
                    preview.setImageMatrix((Matrix) msg.obj);
                    preview.invalidate();
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
