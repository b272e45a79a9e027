/*
 * Runs a background job and then posts the optional done callback to the main looper, so the
 * callback can touch the UI.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import library.LibraryManager;

/** Background job of a screen, told apart by kind; then runs done on the main thread. Kind 13 clears the library. */
public final class TaskThread extends Thread {
    public final Object owner;
    public final int kind;
    public final Runnable done;

    public TaskThread(Object owner, int kind, Runnable done) {
        this.owner = owner;
        this.kind = kind;
        this.done = done;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13:
            // Every kind, not only 13, clears the library, so owner must always be a
            // LibraryManager.
            default:
                ((LibraryManager) owner).clear();
                break;
        }
        if (done != null) {
            new Handler(Looper.getMainLooper()).post(done);
        }
    }
}
