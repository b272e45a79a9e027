/*
 * Builds the image list for a source and publishes it. queryImages chooses the list by source
 * kind: library database, a MediaStore query paged by 500 images, a folder merged with library
 * matches, the recycle folder, or a plain folder. For folder sources it then folds same-base-name
 * pairs into grouped entries. queryImages reads the fields that load sets, so load comes first.
 * refresh re-queries and posts the list to the UI thread, but skips unchanged background results
 * by comparing a size-and-first-name signature.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import actions.FileActionHost;
import app.curves.ActivityHolder;
import app.dispatch2.TaskRunnable;
import scan.ScanThread;

import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;
import com.elrelia.component.persistence.PhotoDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ImageListLoader {
    public Activity activity;
    public ExtendedFile source;
    public MediaStoreFilter mediaFilter;
    public LibraryFilter libraryFilter;
    public SharedPreferences prefs;
    public int sortMode;
    /** Rows of the last MediaStore query, on all its pages. */
    public int mediaCount;

    public final ArrayList items = new ArrayList();

    public ScanThread workerThread;
    /** ItemsListeners told about each published list (TaskRunnable kind 7). */
    public final ArrayList listeners = new ArrayList();
    /**
     * Starts as "null", so an empty background result before the first publish counts as
     * unchanged.
     */
    public String lastSignature = "null";

    /**
     * Example: three files starting with a.jpg give "3,a.jpg"; a null or empty list gives "null".
     */
    public static String listSignature(List files) {
        return (files == null || files.size() == 0 ) ?
                "null" :
                files.size() + "," + ((ExtendedFile)files.get(0)).getName();
    }

    public ArrayList queryImages() {
        ArrayList files;

        // The first matching case wins. A MediaStore source ignores libraryFilter, and any other
        // folder takes the merge branch whenever libraryFilter is set.
        if (source.isLibrary()) {
            PreferenceManager.getDefaultSharedPreferences(activity);
            new PhotoDatabase(activity);
            new PhotoDatabase(activity);
            files = new PhotoDatabase(activity).getLibraryFiles(libraryFilter);
        } else if (source.isMediaStore()) {
            Context context = activity;
            MediaStoreFilter filter = mediaFilter;
            files = new ArrayList();
            try {
                String[] projection = {"_id", "_display_name", "_data", "orientation"};
                String selection = filter != null ? filter.getSelection() : null;
                String[] selectionArgs = filter != null ? filter.getSelectionArgs() : null;
                // Without a filter, the most recently modified images come first.
                String sortOrder = filter != null ? filter.sortOrder : "date_modified DESC";
                Cursor cursor = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    mediaCount = cursor.getCount();
                    int idColumn = cursor.getColumnIndex("_id");
                    int dataColumn = cursor.getColumnIndex("_data");
                    int orientationColumn = cursor.getColumnIndex("orientation");
                    // rows of earlier pages are skipped, a page holds 500 images
                    int skip = filter != null ? filter.page * 500 : 0;
                    int skipped = 0;
                    while (cursor.moveToNext()) {
                        if (skipped < skip) {
                            skipped++;
                            continue;
                        }
                        // Example: page 2 skips the first 1000 rows, then keeps at most 500. Rows
                        // whose file no longer exists add nothing, so a page can reach further
                        // into the cursor.
                        if (files.size() >= 500) {
                            break;
                        }
                        try {
                            long id = cursor.getLong(idColumn);
                            String path = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                            ExtendedFile image;
                            // A file path is preferred; without one, the image is addressed by a
                            // content uri built from its id.
                            if (path != null && !path.isEmpty()) {
                                File file = new File(path);
                                if (!file.exists()) {
                                    continue;
                                }
                                image = new ExtendedFile(context, file);
                            } else {
                                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                        .appendPath(String.valueOf(id)).build();
                                image = new ExtendedFile(context, uri);
                            }
                            image.mediaId = id;
                            if (orientationColumn >= 0) {
                                image.orientation = cursor.getInt(orientationColumn);
                            }
                            files.add(image);
                        } catch (Exception e) {
                            Log.d("MediaStore", "row error: " + e.getMessage());
                        }
                    }
                    cursor.close();
                }
                Log.d("MediaStore", "filtered query: " + files.size() + " images");
            } catch (Exception e) {
                Log.d("MediaStore", "filtered query error: " + e.getMessage());
            }
        } else if (libraryFilter != null) {
            // library matches are appended to the filtered folder listing
            PreferenceManager.getDefaultSharedPreferences(activity);
            new PhotoDatabase(activity);
            new PhotoDatabase(activity);
            files = new PhotoDatabase(activity).getLibraryFiles(libraryFilter);
            // The folder goes through the same media filter and sort as a plain folder, plus
            // filterFiles with false. If the database returns null, the folder alone is used.
            ArrayList folder = StorageUtils.filterMediaItems(
                    source.listFiles(), activity, sortMode);
            folder = StorageUtils.filterFiles(folder, false);
            if (files != null) {
                ArrayList merged = new ArrayList(folder);
                merged.addAll(files);
                folder = merged;
            }
            files = folder;
        } else {
            List listed;
            if (source.isRecycle()) {
                Context context = activity;
                PhotoDatabase libraryDatabase = new PhotoDatabase(context);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // A recycle source is not listed itself; the recycle subfolder of the app's
                // external files directory is listed instead.
                File recycleDir = new File((context).getExternalFilesDir(null), "recycle");
                ExtendedFile recycleFolder = new ExtendedFile(context, recycleDir);
                listed = FileActionHost.listFolder(recycleFolder);
            } else {
                listed = source.listFiles();
            }

            files = StorageUtils.filterMediaItems(listed, activity, sortMode);
        }

        // Grouping needs the groupRawJpg preference (default true) and a non-empty list. Library,
        // recycle and MediaStore lists are returned ungrouped.
        if (!prefs.getBoolean("groupRawJpg", true)
                || files == null || files.size() == 0
                || source.isLibrary() || source.isRecycle() || source.isMediaStore()) {
            return files;
        }

        HashMap map = ExtendedFile.groupByBaseName(files);

        ArrayList merged = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            ExtendedFile file = (ExtendedFile) it.next();
            ExtendedFile partner = GroupedImageFile.findGroupPartner(file, map);
            // A grouped entry is kept only if the file it is built on is not a JPEG. For a JPEG
            // plus RAW pair, only the RAW-based entry remains.
            if (partner != null) {
                if (!partner.getMimeType().equals("image/jpeg")) {
                    merged.add(partner);
                }
            } else {
                // Files with no partner are kept unchanged and in their original order.
                merged.add(file);
            }
        }

        return merged;
    }

    public ArrayList load(
            ExtendedFile source, Activity activity, int sortMode, LibraryFilter libraryFilter) {
        this.source = source;
        this.activity = activity;
        this.libraryFilter = libraryFilter;
        this.sortMode = sortMode;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        ArrayList result = queryImages();
        // The ActivityHolder (kind 11) receives the same list object that is returned.
        new ActivityHolder(this, 11, result).start();
        return result;
    }

    public void startWorker() {
        // Once workerThread is set, later calls do nothing, so at most one worker runs per loader.
        if (workerThread != null) {
            return;
        }

        workerThread = new ScanThread(this, 9);
        // Minimum priority keeps the scan behind other threads.
        workerThread.setPriority(Thread.MIN_PRIORITY);
        workerThread.start();
    }

    public ArrayList refresh(boolean isBackgroundRefresh) {
        ArrayList result = queryImages();

        // a background refresh only publishes a changed list
        if (isBackgroundRefresh) {
            String previous = lastSignature;
            // Example: a previous "120,a.jpg" and a new list of 120 files starting with a.jpg is
            // not republished, even if later entries changed.
            if (previous == null || previous.equals(listSignature(result))) {
                return result;
            }
        }
        lastSignature = listSignature(result);
        // Foreground refreshes always get here, so they publish even an unchanged list.
        activity.runOnUiThread(new TaskRunnable(this, 7, result));
        return result;
    }

}
