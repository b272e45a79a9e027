/*
 * Routes logged errors into the error dialog queue when one has been set. Until then every report
 * is dropped.
 */
package filebrowser;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.gallery.ErrorDialogQueue;

/** Debug hooks; in debuggable builds BaseActivity hands it the queue that shows storage errors. */
public final class DebugLog {
    /** The app.gallery.ErrorDialogQueue; null outside debuggable builds. */
    public static volatile ErrorDialogQueue errorQueue;

    /** An error the app logged: in debuggable builds it is queued and shown as a dialog. */
    public static void report(final String title, Throwable error) {
        // Reads the volatile field once, so a concurrent reset to null between the check and the
        // post cannot cause a null dereference.
        final ErrorDialogQueue queue = errorQueue;
        if (queue == null) {
            return;
        }
        // The stack text is built on the calling thread. Only the dialog work moves to the main
        // thread.
        final String body = Log.getStackTraceString(error);
        // Dialogs must be shown on the main thread. Posting there also means queue.queue is only
        // touched from that thread by this code.
        new Handler(Looper.getMainLooper()).post(() -> {
            queue.queue.add(new String[] {title, body});
            queue.showNextError();
        });
    }
}
