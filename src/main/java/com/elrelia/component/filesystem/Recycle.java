/*
 * Moves files into a recycle folder under the app's external files directory, lists and restores
 * what is there, and deletes files for good after a yes/no question. Files that isSupported
 * accepts are moved to a path that mirrors their absolute location. Other files and folders are
 * deleted outright. Batch deletion and restore run on a worker thread that walks the list and
 * posts progress and the final callback to the main looper, so the ProgressDialog and onDone are
 * only touched on the main thread.
 */
package com.elrelia.component.filesystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrelia.component.Debug;
import com.elrelia.component.activity.GalleryFragment;
import com.elrelia.component.activity.Preferences;
import com.elrelia.component.persistence.Database;
import com.elrelia.component.xmp.XMPInterface;
import com.tssystems.photomate3.R;

import java.io.File;
import java.util.ArrayList;

public class Recycle {
    private final Context context;
    private final Database database;
    private final SharedPreferences preferences;

    public Recycle(Context context) {
        this.context = context;

        this.database = new Database(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Runs on a new thread so renaming and deleting stay off the main thread. Each file's progress
     * is posted before that file is recycled, so the bar shows how many files are already done.
     * With three files it shows 0, 1 and 2, and the dialog is then cancelled rather than reaching
     * 3. onDone runs on the main thread after the dialog is closed.
     */
    private void deleteFiles(ArrayList<ExtendedFile> files, ProgressDialog dialog, Runnable onDone) {
        new Thread() {
            @Override
            public void run() {
                int position = 0;

                for (ExtendedFile file : files) {
                    // Copied into finals because the posted Runnable may run after the loop has
                    // moved on to the next file.
                    final int progress = position;
                    final ExtendedFile currentFile = file;

                    // ProgressDialog is a view, so its updates are posted to the main looper
                    // instead of being made from this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(progress);
                            dialog.setMessage(currentFile.getName());
                        }
                    });

                    recycle(file);

                    position++;
                }

                // Posted after every recycle call has returned. The main looper runs posts in
                // order, so the last progress update is applied before the dialog is cancelled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        onDone.run();
                    }
                });
            }
        }.start();
    }

    private void displayDeleteDialog(Runnable onDelete) {
        displayDeleteDialog(onDelete, R.string.confirmDelete, R.string.confirmDeleteInfo);
    }

    /**
     * The positive button runs onDelete on the main thread inside the click. The negative button
     * has no listener and only dismisses, and nothing runs if the dialog is cancelled.
     */
    private void displayDeleteDialog(Runnable onDelete, int title, int info) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
        alert.setCancelable(true);
        alert.setTitle(title);
        alert.setMessage(info);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDelete.run();
            }
        });
        alert.setNegativeButton(R.string.no, null);
        alert.show();
    }

    /**
     * Flattens a folder tree depth first into a list of plain files. Folders themselves are never
     * added, so an empty subfolder adds nothing. A null listing, as for a non-folder or unreadable
     * path, yields an empty list.
     */
    private ArrayList<ExtendedFile> getFiles(ExtendedFile folder) {
        ArrayList<ExtendedFile> list = new ArrayList<>();

        if (folder.listFiles() == null)
            return list;

        for (ExtendedFile file : folder.listFiles()) {
            if (file.isDirectory())
                list.addAll(getFiles(file));
            else
                list.add(file);
        }

        return list;
    }

    /**
     * Builds the recycle target by combining the recycle folder with the file's full absolute
     * path. restore relies on this layout: it cuts off the recycle folder's path length to get
     * back the original path.
     */
    private ExtendedFile getPath(ExtendedFile file) {
        ExtendedFile newFile = new ExtendedFile(getPath(), file.getAbsolutePath());
        newFile.resetParent();

        return newFile;
    }

    private boolean recycle(ExtendedFile file) {
        ExtendedFile newFile = getPath(file);
        // Creates the mirrored folder chain first, so renameTo has an existing parent to move
        // into.
        newFile.getParentFile().mkdirs();

        // Folders are never moved as a whole. Each child is recycled on its own, then the emptied
        // folder is deleted.
        if (file.isDirectory()) {
            boolean delete = true;

            // recycle all files inside the folder
            for (ExtendedFile child : file.listFiles()) {
                // return false if one of those files can't be recycled
                delete &= recycle(child);
            }

            // Non-short-circuit & so the folder delete is still attempted when a child failed. The
            // result is true only if every child and the folder itself succeeded.
            delete = file.delete() & delete;

            return delete;
        } else if (isSupported(file))
            return file.renameTo(newFile);
        else
            return file.delete();
    }

    /**
     * Asks first, then permanently removes the whole recycle folder and everything in it, and
     * calls onDone on the main thread.
     */
    public void deleteAllFromRecycle(Runnable onDone) {
        displayDeleteDialog(new Runnable() {
            @Override
            public void run() {
                ExtendedFile.deleteRecursive(getPath());

                onDone.run();
            }
        }, R.string.recycleClear, R.string.recycleClearInfo);
    }

    /**
     * Supported files are recycled at once with no question. Folders and other files get their own
     * confirmation dialog and are deleted permanently rather than recycled. click is optional: on
     * the recycle path it gets dialog null and which 1, otherwise the real dialog and button.
     */
    public void deleteFile(ExtendedFile file, boolean deleteXMP, DialogInterface.OnClickListener click) {
        if (isSupported(file)) {
            if (!recycle(file))
                Toast.makeText(context, context.getString(R.string.errorDelete) + " " + file.getName(), Toast.LENGTH_LONG).show();

            database.checkLibrary(file);

            // With deleteXMP, the XMP file that XMPInterface.getXMPFile returns for this file is
            // recycled as well.
            if (deleteXMP)
                recycle(XMPInterface.getXMPFile(context, file));

            if (click != null)
                click.onClick(null, 1);
        } else {
            if (file.isDirectory()) {
                // delete a normal folder
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                alert.setTitle(file.getName());
                // GalleryFragment.getCount fills summary. The message reads summary[1] as the file
                // count and summary[0] as the folder count, giving for example "(12 files 3
                // folders)".
                int[] summary = new int[2];
                GalleryFragment.getCount(file, summary);
                alert.setMessage(context.getString(R.string.deleteFolderInfo1) + " '" + file.getName() + "' " + context.getString(R.string.deleteFolderInfo2)
                        + " (" + summary[1] + " " + context.getString(R.string.files) + " "
                        + summary[0] + " " + context.getString(R.string.folders) + ")");
                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.setCancelable(true);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the folder and all its contents for good; nothing goes to the
                        // recycle folder here.
                        ExtendedFile.deleteRecursive(file);

                        dialog.cancel();
                        if (click != null)
                            click.onClick(dialog, which);
                    }
                });
                alert.show();
            } else {
                // delete a single file
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
                alert.setTitle(R.string.deleteFile);
                // The %1 in the localized text is replaced by the file name.
                String message = context.getString(R.string.deleteInfo).replace("%1", file.getName());
                // For an ImageFile the message also names its grouped file, with %1 replaced the
                // same way.
                if (file instanceof ImageFile) {
                    ImageFile imageFile = (ImageFile) file;
                    message += "\n\n" + context.getString(R.string.deleteGroupingInfo).replace("%1", imageFile.getGroupedFile().getName());
                }
                alert.setMessage(message);

                alert.setCancelable(true);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permanent delete. A failure only shows a toast naming the file; the
                        // library check and callback still run afterwards.
                        if (!file.delete())
                            Toast.makeText(context, context.getString(R.string.errorDelete) + " " + file.getName(), Toast.LENGTH_LONG).show();

                        database.checkLibrary(file);

                        // The XMP file is deleted permanently as well.
                        if (deleteXMP)
                            XMPInterface.getXMPFile(context, file).delete();

                        if (click != null)
                            click.onClick(dialog, which);
                    }
                });
                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * The list must not be empty: files.get(0) decides which path is taken for the whole list. The
     * progress dialog is only shown once deleting starts, after the question is answered with yes.
     */
    public void deleteFiles(final ArrayList<ExtendedFile> files, Runnable onDone) {
        // Built up front with max set to the list size. setCancelable(false) keeps back and
        // outside taps from closing it while the worker thread runs.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(context.getString(R.string.delete));
        dialog.setMax(files.size());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);

        // Only the first file is checked. When it is supported, the whole batch is recycled at
        // once; otherwise the general confirmation is shown before any file is touched.
        if (isSupported(files.get(0))) {
            dialog.show();
            deleteFiles(files, dialog, onDone);
        } else {
            displayDeleteDialog(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                    deleteFiles(files, dialog, onDone);
                }
            });
        }
    }

    /**
     * After confirmation, permanently deletes each listed file and its XMP file on the main
     * thread, then calls onDone.
     */
    public void deleteFromRecycle(ArrayList<ExtendedFile> files, Runnable onDone) {
        displayDeleteDialog(new Runnable() {
            @Override
            public void run() {
                for (ExtendedFile file : files) {
                    file.delete();
                    XMPInterface.getXMPFile(context, file).delete();
                }

                onDone.run();
            }
        });
    }

    /**
     * Flat list of every file inside the recycle folder, at any depth.
     */
    public ArrayList<ExtendedFile> getFiles() {
        return getFiles(getPath());
    }

    /**
     * Returns a new ExtendedFile for the "recycle" folder inside the app's external files
     * directory on each call. The folder is not created on disk here.
     */
    ExtendedFile getPath() {
        return new ExtendedFile(new File(context.getExternalFilesDir(null), "recycle"), context);
    }

    public boolean isSupported(ExtendedFile file) {
        if (file == null)
            return false;

        file.getFile();

        return false;
    }

    /**
     * Unlike deleteFiles, there is no question: the dialog is shown at once. The worker thread
     * moves each file out and posts progress, the final cancel and onDone to the main looper in
     * the same way.
     */
    public void restore(final ArrayList<ExtendedFile> files, Runnable onDone) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.restore);
        dialog.setMessage(context.getString(R.string.restore));
        dialog.setMax(files.size());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();

        new Thread() {
            @Override
            public void run() {
                int position = 0;

                for (final ExtendedFile file : files) {
                    final int progress = position;
                    final ExtendedFile currentFile = file;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(progress);
                            dialog.setMessage(currentFile.getName());
                        }
                    });

                    // Cuts the recycle folder's path off the recycled path to get the part that
                    // mirrors the original location. This origin string is only written to the
                    // log.
                    String origin = "content://" + file.getAbsolutePath().substring(getPath().getAbsolutePath().length());
                    Debug.log("recycle", "restore " + file.getAbsolutePath() + " to " + origin);

                    // The file itself goes into the folder that Preferences.getStartFolder names,
                    // keeping only its file name.
                    ExtendedFile tmpFolder = ExtendedFile.fromString(context, Preferences.getStartFolder(context));
                    file.renameTo(new ExtendedFile(tmpFolder, file.getName()));

                    // The XMP file's target is its recycled path minus the recycle folder's
                    // prefix, so <recycle>/x/y.xmp maps back to /x/y.xmp.
                    String originXMP = XMPInterface.getXMPFile(context, file).getAbsolutePath().substring(getPath().getAbsolutePath().length());
                    ExtendedFile newFile = new ExtendedFile(originXMP, context);
                    XMPInterface.getXMPFile(context, file).renameTo(newFile);

                    position++;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        onDone.run();
                    }
                });
            }
        }.start();
    }
}
