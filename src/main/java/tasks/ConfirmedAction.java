/*
 * run starts a new thread and returns at once; that thread does the work for kind and then posts
 * done to the main looper. Kind 12 moves each file to the same path under the recycle root,
 * creating the parent folders first. It moves the XMP sidecar along only when the file itself
 * moved, and updates and then dismisses the progress dialog. Every other kind, whether 15, 16 or
 * unknown, deletes each file that still exists together with its sidecar.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import actions.FileActionHost;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;

/**
 * The action a FileActionHost runs once the user confirmed it, told apart by kind; done runs on
 * the main thread afterwards. Kind 12 moves files into the recycle bin (with a progress dialog),
 * kind 16 deletes files for good, kind 15 finishes a delete the system already did (MediaStore
 * consent): the files that are left are deleted.
 */
public final class ConfirmedAction implements Runnable {
    public final FileActionHost host;
    public final int kind;
    public final Runnable done;
    public final ArrayList<ExtendedFile> files;
    public final ProgressDialog progress;

    public ConfirmedAction(FileActionHost host, int kind, ArrayList<ExtendedFile> files, ProgressDialog progress, Runnable done) {
        this.host = host;
        this.kind = kind;
        this.files = files;
        this.progress = progress;
        this.done = done;
    }

    @Override
    public void run() {
        new Thread(() -> {
            switch (kind) {
                case 12: {
                    Context context = (Context) host.context;
                    // The recycle path is the root plus the file's full path, so root /r and file
                    // /s/a.jpg give /r/s/a.jpg.
                    String root = host.getRecycleRoot().getPath();
                    int count = 0;
                    for (ExtendedFile file : files) {
                        ExtendedFile sidecar = XmpSidecar.findSidecar(context, file);
                        ExtendedFile target = new ExtendedFile(context, root + file.getPath());
                        target.getParentFile().createDirectories();
                        // A failed file move leaves the sidecar where it is too, so the pair stays
                        // together.
                        if (file.moveTo(target) && sidecar != null && sidecar.exists()) {
                            sidecar.moveTo(new ExtendedFile(context, root + sidecar.getPath()));
                        }
                        if (progress != null) {
                            // Counts every file attempted, moved or not, so the bar reaches the
                            // size of files.
                            progress.setProgress(++count);
                        }
                    }
                    if (progress != null) {
                        progress.dismiss();
                    }
                    break;
                }
                case 15:
                case 16:
                default:
                    for (ExtendedFile file : files) {
                        // The exists check lets kind 15 skip files the system already removed,
                        // while their sidecars are still looked up and deleted.
                        if (file.exists()) {
                            file.delete();
                        }
                        ExtendedFile sidecar = XmpSidecar.findSidecar((Context) host.context, file);
                        if (sidecar != null && sidecar.exists()) {
                            sidecar.delete();
                        }
                    }
                    break;
            }
            // done goes through the main looper because this code runs on the worker thread.
            if (done != null) {
                new Handler(Looper.getMainLooper()).post(done);
            }
        }).start();
    }
}
