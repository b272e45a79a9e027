/*
 * Each case casts b to the type its kind expects and runs on whatever thread calls run. A wrong
 * type throws ClassCastException, and an unknown kind throws UnsupportedOperationException. Kinds
 * 17, 20 and 21 reach their screen through a worker object's fields, and kind 18 goes through the
 * animation listener's owner.
 */
package androidx.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;

import com.elrelia.component.activity.DevelopWorkerThread;
import com.elrelia.component.activity.DialogActionListener;
import com.elrelia.component.activity.ExportActivity;
import com.elrelia.component.activity.ExportOrHistogramThread;
import com.elrelia.component.activity.PickFolder;
import com.elrelia.component.activity.QuickViewAnimationListener;
import com.elrelia.component.activity.QuickViewRunnable;
import com.elrelia.component.activity.SendToPcActivity;
import com.elrelia.component.activity.diashow;
import com.tssystems.photomate3.R;

import alert.AlertParams;
import app.filebrowser.ExtendedFile;
import dialog.DialogBuilder;

/**
 * Runnable of several screens (merged), picked by kind a; b is the object it runs for.
 * 17: the export destination is not writable; asks for access, then a dialog can export anyway.
 * 18: QuickView's compare pager has slid out, the remaining pages are fitted again.
 * 19: SendToPcActivity's no-PC hint is checked again (updateNoPcHint).
 * 20: the slideshow's previous image plays its out animation and is hidden.
 * 21: the slideshow found no images and closes.
 */
public final class j_2 implements Runnable {
    /**
     * The target for each kind: ExportOrHistogramThread (17), QuickViewAnimationListener (18),
     * SendToPcActivity (19), DevelopWorkerThread (20, 21).
     */
    public final Object b;
    public final int a;

    public j_2(Object target, int kind) {
        this.b = target;
        this.a = kind;
    }

    @Override
    public void run() {
        switch (a) {
            case 17: {
                // The export destination is not writable: write access is requested and a dialog
                // waits; its OK (DialogActionListener 0) exports anyway.
                ExportOrHistogramThread thread = (ExportOrHistogramThread) b;
                // The thread carries the activity in owner, its progress dialog in extra and the
                // destination folder in payload.
                ExportActivity activity = (ExportActivity) thread.owner;
                ((ProgressDialog) thread.extra).dismiss();
                PickFolder.requestWriteAccess(activity, (ExtendedFile) thread.payload);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setMessage(R.string.destFolderNotWritableInfo);
                ((AlertParams) builder.params).cancelable = true;
                // The listener receives this runnable, so it can reach the export thread through
                // the public field b.
                builder.setPositiveButton(R.string.ok, new DialogActionListener(this, 0));
                // A null listener only closes the dialog, and nothing is exported.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                return;
            }
            case 18:
                // Runs QuickViewRunnable kind 0 for the listener's owner directly on the current
                // thread, without posting it.
                new QuickViewRunnable(((QuickViewAnimationListener) b).owner, 0).run();
                return;
            case 19:
                // The no-PC hint's grace period has passed: check again.
                ((SendToPcActivity) b).updateNoPcHint();
                return;
            case 20: {
                DevelopWorkerThread worker = (DevelopWorkerThread) b;
                // The worker carries the previous image view in arg and its out animation, which
                // may be null, in extra.
                View previous = (View) worker.arg;
                Animation out = (Animation) worker.extra;
                // A view with a running animation is still drawn, so hiding it right after
                // starting the animation lets the animation play out first.
                if (out != null) {
                    previous.startAnimation(out);
                }
                previous.setVisibility(View.INVISIBLE);
                return;
            }
            case 21:
                ((diashow) ((DevelopWorkerThread) b).owner).finishWithResult();
                return;
            default:
                throw new UnsupportedOperationException("runnable kind " + a);
        }
    }
}
