/*
 * Runs a single call on whichever thread executes it. Only kind 12 exists; any other kind throws
 * UnsupportedOperationException.
 */
package androidx.emoji2.text;

import app.ui.BatchRatingTask;

/**
 * UI-thread runnable with a number, picked by kind c. 12: the batch rating has finished the
 * clipboard entry b; its progress dialog shows that index.
 */
public final class j_2 implements Runnable {
    public final Object a;
    public final int b;
    public final int c;

    public j_2(Object owner, int value, int kind) {
        this.a = owner;
        this.b = value;
        this.c = kind;
    }

    @Override
    public void run() {
        switch (c) {
            case 12:
                ((BatchRatingTask) a).exifData.update(b);
                return;
            default:
                throw new UnsupportedOperationException("runnable kind " + c);
        }
    }
}
