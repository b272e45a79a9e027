package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Main-thread handler of the camera import; kind 3 receives the file listing's progress, one
 * message per file seen, with the file name in obj.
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
            case 3:
                this.count++;
                Log.d("mtp", "listed " + this.count + ": " + message.obj);
                return;
            default:
                super.handleMessage(message);
        }
    }
}
