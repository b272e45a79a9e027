/*
 * A Runnable posted from a stacking thread that reads the thread's activity and listener and acts
 * on one stage. Message stages go through showMessage, which skips a null listener. Failure stages
 * show a toast, and kinds 1 and 3 also finish the worker activity.
 */
package app.gallery;

import android.widget.Toast;

import com.elrelia.component.activity.StackingWorkerActivity;
import com.tssystems.photomate3.R;

/**
 * Stacking stage news, run on the main thread. Kind 0: out of memory; 1: the run is over, the
 * worker closes; 2: stitching the panorama; 3: stitching failed, the worker closes; 4: combining
 * the 16-bit images; 5: combining the median; 6: preparing the result.
 */
public final class ProgressPost implements Runnable {
    public final StackingThread thread;
    public final int kind;

    public ProgressPost(StackingThread thread, int kind) {
        this.thread = thread;
        this.kind = kind;
    }

    @Override
    public final void run() {
        StackingWorkerActivity activity = this.thread.activity;
        // The listener may be null; message stages then show nothing.
        StackingListener listener = this.thread.listener;
        switch (this.kind) {
            case 0:
                // The "%1" in the out-of-memory text is replaced by the stacking dialog's title.
                Toast.makeText(activity, activity.getString(R.string.outOfMemory).replace("%1", activity.getString(R.string.stackingDialog)), Toast.LENGTH_LONG).show();
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                showMessage(listener, activity.getString(R.string.stitchingPanorama));
                return;
            case 3:
                Toast.makeText(activity, R.string.panoramaFail, Toast.LENGTH_LONG).show();
                // The toast is created before finish, so it stays visible after the worker closes.
                activity.finish();
                return;
            case 4:
                // The message depends on the thread's mode: mode 6 gives preparingHDR, mode 2
                // gives combiningMedian and any other mode gives combiningPrepare.
                showMessage(listener, activity.getString(this.thread.mode == 6 ? R.string.preparingHDR
                        : this.thread.mode == 2 ? R.string.combiningMedian : R.string.combiningPrepare));
                return;
            case 5:
                showMessage(listener, activity.getString(R.string.combiningMedian));
                return;
            // Kind 6, and any kind not listed, shows combiningPrepare.
            default:
                showMessage(listener, activity.getString(R.string.combiningPrepare));
                return;
        }
    }

    private static void showMessage(StackingListener listener, String message) {
        if (listener != null) {
            listener.showMessage(message);
        }
    }
}
