/*
 * An activity that lists one level at a time on a background ActivityHolder, which calls back into
 * listFolders and hands the rows to the UI thread. currentFolder names the level shown, and
 * history holds the levels to go back to. Write access is asked for through requestWriteAccess or
 * the accessRoot extra, which lead to openTree. onActivityResult then checks the granted tree,
 * keeps it persistently and stores it in the preferences. Started with accessRoot, the activity
 * shows no list, only the system tree picker, and finishes with the grant's outcome.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.EditText;

import alert.AlertParams;
import app.curves.ActivityHolder;
import app.dispatch.TaskRunnable;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import app.filebrowser.StorageVolume;
import app.gallery.ViewHelper;
import dialog.DialogBuilder;

import com.tssystems.photomate3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * Folder picker: browses from the storage roots (or the "path" extra) down the folders, creates
 * folders and asks for write access (SAF tree grant) to storage roots that need it. The chosen
 * folder is returned under "folder". With a "mime" extra (e.g. "image/png") files of that type are
 * listed too and tapping one returns it under "file".
 */
public class PickFolder extends BaseActivity {
    public static final int REQUEST_CODE = 2001;
    public static final int INIT_MARKER = 0;
    /** Request code of the picker started only to obtain write access to a storage root. */
    public static final int REQUEST_ACCESS = 2003;
    /**
     * Request code of the system tree picker; onActivityResult ignores any other code.
     */
    private static final int REQUEST_TREE = 42;
    /** ActivityHolder kind that lists currentFolder in the background. */
    public static final int LIST_KIND = 10;

    public Context activity;
    public Context dialogContext;
    public ExtendedFile currentFolder;
    // folders visited before the current one; null stands for the list of storage roots
    public final Stack<String> history = new Stack<>();
    /**
     * MIME type from the mime extra, or null.
     */
    public String fileFilter;
    public boolean showSmartFolders;
    // storage root whose tree grant was asked for
    public String pendingRoot;

    /** Opens the picker; the picked folder comes back to the caller under "folder". */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickFolder.class), requestCode);
    }

    /** Asks the user to grant write access to the storage root the folder lies on. */
    public static void requestWriteAccess(Activity activity, ExtendedFile folder) {
        // A folder with no storage root gives no request at all.
        String root = folder.findStorageRoot();
        if (root == null) {
            return;
        }
        // Inside the picker the tree is opened directly, and the result arrives in this same
        // activity's onActivityResult.
        if (activity instanceof PickFolder) {
            ((PickFolder) activity).openTree(root);
            return;
        }
        // Elsewhere a new picker is started in access mode; its onCreate goes straight to the tree
        // picker, and it finishes with RESULT_OK only if the grant was kept.
        Intent intent = new Intent(activity, PickFolder.class);
        intent.putExtra("accessRoot", root);
        activity.startActivityForResult(intent, REQUEST_ACCESS);
    }

    /** Asks for a folder name and creates that folder in folder; owner is told the result. */
    public static void showCreateFolderDialog(Context context, ExtendedFile folder, TaggedValue owner) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.newFolder);
        // The builder's params are cast to AlertParams to set the custom input view and to allow
        // cancelling.
        AlertParams params = (AlertParams) builder.params;
        params.view = input;
        params.cancelable = true;
        builder.setPositiveButton(R.string.ok, new CreateFolderClickListener(input, folder, owner));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** Folders of storage roots can be granted through the system's document tree picker. */
    public static boolean isSupported() {
        // ACTION_OPEN_DOCUMENT_TREE, used by openTree, exists from API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The shared external storage is mounted and can be browsed. */
    public static boolean isStorageAccessible() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts, since browsing only reads.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the inflated layout use it.
        setTheme(R.style.ThemeBlack);
        super.onCreate(savedInstanceState);
        activity = this;
        dialogContext = this;
        ViewHelper.setTintedContentView(this, R.layout.pick_folder);
        // In access mode the tree picker opens at once, and the list, buttons and extras below are
        // skipped.
        if (getIntent().hasExtra("accessRoot")) {
            openTree(getIntent().getStringExtra("accessRoot"));
            return;
        }
        fileFilter = getIntent().getStringExtra("mime");
        showSmartFolders = getIntent().getBooleanExtra("showSmartFolders", true);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            currentFolder = ExtendedFile.fromPath(this, path);
        }
        // One listener class serves all three buttons; kinds 0, 1 and 2 tell select, cancel and
        // create apart.
        findViewById(R.id.pickFolderSelect).setOnClickListener(new PickFolderClickListener(this, 0));
        findViewById(R.id.pickFolderCancel).setOnClickListener(new PickFolderClickListener(this, 1));
        findViewById(R.id.pickFolderCreate).setOnClickListener(new PickFolderClickListener(this, 2));
        refresh();
    }

    /** Lists currentFolder (the storage roots when it is null) in the background. */
    public final void refresh() {
        // The dialog cannot be cancelled, so no tap reaches the list while it is being replaced;
        // it is handed to the holder together with LIST_KIND.
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.loading));
        progress.setCancelable(false);
        progress.show();
        new ActivityHolder(this, LIST_KIND, progress).start();
    }

    /**
     * Runs on the holder's thread: builds the rows for currentFolder and hands them to the UI
     * thread (TaskRunnable kind 10). A folder that cannot be listed gives null.
     */
    public final void listFolders(ActivityHolder holder) {
        // currentFolder is read once so that all rows come from one folder, even if the UI thread
        // changes the field meanwhile.
        ExtendedFile folder = currentFolder;
        FolderEntry[] entries;
        if (folder == null) {
            // Each storage root becomes a folder row with the card icon and its display name.
            ArrayList<StorageVolume> roots = StorageUtils.listStorageRoots(this, 0);
            entries = new FolderEntry[roots.size()];
            for (int i = 0; i < entries.length; i++) {
                StorageVolume root = roots.get(i);
                entries[i] = new FolderEntry(root.displayName(this), R.drawable.ic_sdcard, true, ExtendedFile.fromPath(this, root.path));
            }
        } else {
            List<ExtendedFile> files = folder.listFiles();
            if (files == null) {
                // null is passed on as it is, whereas a folder without entries gives an empty
                // array.
                entries = null;
            } else {
                ArrayList<ExtendedFile> shown = new ArrayList<>();
                for (ExtendedFile file : files) {
                    // Names starting with a dot are hidden, for folders and files alike.
                    if (file.getName().startsWith(".")) {
                        continue;
                    }
                    // Folders always pass; files pass only when fileFilter is set and their MIME
                    // type matches it, ignoring case.
                    if (file.isDirectory() || (fileFilter != null && file.getMimeType().equalsIgnoreCase(fileFilter))) {
                        shown.add(file);
                    }
                }
                // folders first, then by name
                Collections.sort(shown, new Comparator<ExtendedFile>() {
                    @Override
                    public int compare(ExtendedFile a, ExtendedFile b) {
                        // E.g. folder "b", file "a.png" and folder "A" sort as A, b, a.png:
                        // folders come first, and names are compared without regard to case.
                        if (a.isDirectory() != b.isDirectory()) {
                            return a.isDirectory() ? -1 : 1;
                        }
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                entries = new FolderEntry[shown.size()];
                for (int i = 0; i < entries.length; i++) {
                    ExtendedFile file = shown.get(i);
                    boolean directory = file.isDirectory();
                    entries[i] = new FolderEntry(file.getName(), directory ? R.drawable.ic_folder : R.drawable.mime_other, directory, file);
                }
            }
        }
        // Kind 10 is the same value as LIST_KIND; entries may be null.
        runOnUiThread(new TaskRunnable(holder, 10, entries));
    }

    /** Starts the system's document tree picker for the given storage root. */
    public final void openTree(String root) {
        // The result intent does not say which root was asked for, so the root is kept here until
        // onActivityResult.
        pendingRoot = root;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TREE) {
            return;
        }
        boolean granted = false;
        // A cancel, a missing uri or a tree other than the asked root's whole volume leaves
        // granted false and stores nothing.
        if (resultCode == RESULT_OK && data != null && data.getData() != null && pendingRoot != null
                && isTreeOfRoot(data.getData(), pendingRoot)) {
            Uri tree = data.getData();
            // A persistable grant lasts beyond this process, so the stored uri stays usable after
            // a restart.
            getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // ExtendedFile looks the grant up under "sd_" + storage root
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sd_" + pendingRoot, tree.toString()).apply();
            granted = true;
        }
        // Cleared on every tree result, so a later result cannot be matched with this root.
        pendingRoot = null;
        // Access mode hands the outcome to the caller of requestWriteAccess and closes.
        if (getIntent().hasExtra("accessRoot")) {
            setResult(granted ? RESULT_OK : RESULT_CANCELED);
            finish();
            return;
        }
        // The cached listing is dropped so the next listing reads the folder again with the new
        // access.
        if (currentFolder != null) {
            currentFolder.invalidateCache();
        }
        refresh();
    }

    /** The tree is the whole volume that holds the given storage root. */
    private static boolean isTreeOfRoot(Uri tree, String root) {
        // Tree ids have the form volume:path, so a whole volume ends with the colon: "primary:"
        // passes, "primary:DCIM" does not.
        String id = DocumentsContract.getTreeDocumentId(tree);
        if (id == null || !id.endsWith(":")) {
            return false;
        }
        String volume = id.substring(0, id.length() - 1);
        if ("primary".equalsIgnoreCase(volume)) {
            // "primary" is the device's shared storage, matched by comparing the root with its
            // directory.
            return new File(root).equals(Environment.getExternalStorageDirectory());
        }
        // Other volumes match by the root's last name, e.g. root /storage/ABCD-1234 and id
        // "ABCD-1234:".
        return volume.equalsIgnoreCase(new File(root).getName());
    }

    @Override
    public void onBackPressed() {
        // steps back through the visited folders, then closes without a result
        if (history.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A popped null leads back to the storage roots.
        String previous = history.pop();
        currentFolder = previous == null ? null : ExtendedFile.fromPath(this, previous);
        refresh();
        // The options menu is rebuilt for the folder now shown.
        invalidateOptionsMenu();
    }
}
