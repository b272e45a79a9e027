/*
 * A Runnable posted from a stacking thread about one file; it reads the thread's activity and
 * listener and acts on kind. Progress kinds put the file's name into a text shown through the
 * listener and do nothing when the listener is null. Kind 0 opens the result and closes the
 * worker, kind 2 only opens the result, and kind 4 cancels the listener before closing.
 */
package app.gallery;

import android.widget.Toast;

import app.filebrowser.ExtendedFile;

import com.elrelia.component.activity.StackingWorkerActivity;
import com.tssystems.photomate3.R;

/**
 * Stacking news about one file, run on the main thread. Kind 0: a combined result was saved, it
 * opens in Develop and the worker closes; 1: the panorama is being saved to file; 2: the panorama
 * was saved and opens; 3: a raw file is being processed; 4: a file could not be read, the run
 * ends; 5: a file is being added.
 */
public final class StatusPost implements Runnable {
    public final StackingThread thread;
    public final ExtendedFile file;
    public final int kind;

    public StatusPost(StackingThread thread, ExtendedFile file, int kind) {
        this.thread = thread;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final void run() {
        StackingWorkerActivity activity = this.thread.activity;
        StackingListener listener = this.thread.listener;
        switch (this.kind) {
            case 0:
                // The second argument is true for a combined result (kind 0) and false for the
                // panorama (kind 2); only kind 0 also finishes the worker.
                activity.openResult(this.file, true);
                activity.finish();
                return;
            case 1:
                if (listener != null) {
                    // The "%1" in the text is replaced by the file's name, for example
                    // "IMG_1.dng".
                    listener.showMessage(activity.getString(R.string.stackingSaving).replace("%1", this.file.getName()));
                }
                return;
            case 2:
                activity.openResult(this.file, false);
                return;
            case 3:
                if (listener != null) {
                    listener.showMessage(activity.getString(R.string.stackingApplyRawPorcessing).replace("%1", this.file.getName()));
                }
                return;
            case 4:
                Toast.makeText(activity, activity.getString(R.string.invalidFile).replace("%1", this.file.getName()), Toast.LENGTH_LONG).show();
                if (listener != null) {
                    // The listener is cancelled before finish, so the progress closes together
                    // with the worker.
                    listener.cancel();
                }
                activity.finish();
                return;
            // Kind 5, and any unlisted kind, reports the file as being combined.
            default:
                if (listener != null) {
                    listener.showMessage(activity.getString(R.string.combiningImage).replace("%1", this.file.getName()));
                }
                return;
        }
    }
}
