/*
 * Tests the gallery's file operations by driving its grid the way a user would: long-press and tap
 * to select, action-mode items, option menu items and dialogs. Each test then checks the real
 * folders on disk. show() and waitForNames() poll until the grid lists exactly a set of names with
 * every cell laid out, which select() needs to find cells by position. act() and folderMenu() then
 * pick actions. MediaProvider is a fake media store registered under the MediaStore authority. The
 * test and the provider share its static fields: the images it lists and the URIs the gallery asks
 * it to delete.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/** File operations of the gallery: jobs 13 (copy/cut/paste, rename, create folder), 14, 15, 49. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileOperationsTest {

    /** Opens path in the gallery and waits until its grid lists exactly the given names. */
    static GalleryFragment show(Gallery gallery, File folder, String... names) throws Exception {
        // String.valueOf turns a null currentFolder into "null", so the check never throws and a
        // null folder counts as different. A folder already shown is not reopened.
        if (gallery.getGalleryFragment() == null || !folder.getPath().equals(String.valueOf(gallery.getGalleryFragment().currentFolder))) {
            gallery.openFolder(folder.getPath());
        }
        return waitForNames(gallery, names);
    }

    static GalleryFragment waitForNames(Gallery gallery, String... names) throws Exception {
        TreeSet<String> expected = names(names);
        // Also requires one child view per adapter entry, so every cell is laid out when select()
        // looks it up by position.
        ViewerTests.waitFor(() -> {
            GalleryFragment grid = gallery.getGalleryFragment();
            return grid != null && grid.adapter != null && expected.equals(namesIn(grid))
                    && grid.gridView.getChildCount() == grid.adapter.getCount();
        });
        return gallery.getGalleryFragment();
    }

    static TreeSet<String> namesIn(GalleryFragment grid) {
        // Collecting into a sorted set means order and duplicates don't affect the comparison with
        // the expected names.
        TreeSet<String> shown = new TreeSet<>();
        for (app.gallery.ImageSlot slot : grid.adapter.toEntryArray()) {
            shown.add(slot.file.getName());
        }
        return shown;
    }

    /** Long-presses the first name (selection mode starts), then taps the others. */
    static void select(GalleryFragment grid, String... names) {
        for (String name : names) {
            int position = 0;
            // Linear search by file name; a name not in the grid runs past the array and throws.
            while (!grid.adapter.toEntryArray()[position].file.getName().equals(name)) {
                position++;
            }
            // getChildAt counts from the first visible cell, so the offset turns an adapter
            // position into a child index; the cell must be on screen.
            View cell = grid.gridView.getChildAt(position - grid.gridView.getFirstVisiblePosition());
            // The first name is long-pressed, which starts selection mode; after that, taps add
            // further items. A long-press on a folder opens its menu instead, which folderMenu
            // relies on.
            if (grid.multiSelectMode) {
                grid.gridView.performItemClick(cell, position, position);
            } else {
                grid.gridView.getOnItemLongClickListener().onItemLongClick(grid.gridView, cell, position, position);
            }
        }
    }

    /** Picks an item of the selection's action bar, which must offer it. */
    static void act(GalleryFragment grid, int itemId) {
        // Checking visibility first makes a hidden item fail the test, even though
        // performIdentifierAction could still run it.
        assertTrue(grid.actionMode.getMenu().findItem(itemId).isVisible());
        assertTrue(grid.actionMode.getMenu().performIdentifierAction(itemId, 0));
    }

    static TreeSet<String> list(File folder) {
        // File.list() returns null for a missing folder, and names(null) then throws, so callers
        // need the folder to exist.
        return names(folder.list());
    }

    static TreeSet<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    static File makeTarget(File source, String name) throws Exception {
        // The target is a sibling of source, and a name with a slash nests it. With ops named
        // FolderMenu, makeTarget(ops, "FolderMenu/Sub") puts Sub inside ops.
        File target = new File(source.getParentFile(), name);
        target.mkdirs();
        // Needs a.jpg in source. Files.copy throws if t.jpg already exists, so each target is made
        // once per test.
        Files.copy(new File(source, "a.jpg").toPath(), new File(target, "t.jpg").toPath());
        return target;
    }

    @Test
    public void copyTwoToAnotherFolderThenCutOneBack() throws Exception {
        File ops = ViewerTests.makeFolder("Ops", 3);
        File target = makeTarget(ops, "Target");
        Files.write(new File(ops, "a.xmp").toPath(), "<x:xmpmeta/>".getBytes()); // sidecars go along
        Files.write(new File(target, "t.xmp").toPath(), "<x:xmpmeta/>".getBytes());
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");

        select(grid, "a.jpg", "b.jpg");
        act(grid, R.id.multiSelectCopy);
        // Copying only stores the selection and shows this toast; nothing is written until the
        // paste.
        assertEquals(gallery.getString(R.string.readyToPaste), ShadowToast.getTextOfLatestToast());
        grid = show(gallery, target, "t.jpg");
        // Paste comes from the gallery's options menu in the folder now shown.
        shadowOf(gallery).clickMenuItem(R.id.multiSelectPaste);
        grid = waitForNames(gallery, "a.jpg", "b.jpg", "t.jpg");
        // Copying took a.xmp along with a.jpg, and the source folder below is unchanged.
        assertEquals(names("a.jpg", "a.xmp", "b.jpg", "t.jpg", "t.xmp"), list(target));
        assertEquals(names("a.jpg", "a.xmp", "b.jpg", "c.jpg"), list(ops));

        select(grid, "t.jpg");
        act(grid, R.id.multiSelectCut);
        show(gallery, ops, "a.jpg", "b.jpg", "c.jpg");
        shadowOf(gallery).clickMenuItem(R.id.multiSelectPaste);
        waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg", "t.jpg");
        // Cut moves instead: t.jpg and its t.xmp leave the target and appear in ops.
        assertEquals(names("a.jpg", "a.xmp", "b.jpg"), list(target));
        assertEquals(names("a.jpg", "a.xmp", "b.jpg", "c.jpg", "t.jpg", "t.xmp"), list(ops));
    }

    @Test
    public void renameOneImageAndRefuseAnExistingName() throws Exception {
        File ops = ViewerTests.makeFolder("Rename", 2);
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg");

        select(grid, "a.jpg");
        act(grid, R.id.menuImageRename);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("renamed.jpg");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grid = waitForNames(gallery, "renamed.jpg", "b.jpg");
        assertEquals(names("b.jpg", "renamed.jpg"), list(ops));

        // Onto a name that exists: the code's error path tells so and renames nothing.
        select(grid, "b.jpg");
        act(grid, R.id.menuImageRename);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("renamed.jpg");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test compares the exact English toast text, so it depends on the default locale.
        assertEquals("renamed.jpg already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(names("b.jpg", "renamed.jpg"), list(ops));
    }

    @Test
    public void removeOneImageDeletesItWithItsSidecar() throws Exception {
        File ops = ViewerTests.makeFolder("Remove", 2);
        Files.write(new File(ops, "a.xmp").toPath(), "<x:xmpmeta/>".getBytes());
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg");

        select(grid, "a.jpg");
        act(grid, R.id.menuImageRemove);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNames(gallery, "b.jpg");
        // The confirmed removal also deleted a.xmp, leaving only b.jpg.
        assertEquals(names("b.jpg"), list(ops));
    }

    @Test
    public void deleteIntoRecycleBinRestoreDeleteAndEmpty() throws Exception {
        File ops = ViewerTests.makeFolder("Bin", 5);
        Files.write(new File(ops, "b.xmp").toPath(), "<x:xmpmeta/>".getBytes()); // b's develop settings
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg");

        select(grid, "b.jpg", "c.jpg", "d.jpg", "e.jpg");
        act(grid, R.id.multiSelectDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNames(gallery, "a.jpg");
        // b.xmp left with b.jpg, so only a.jpg remains in ops.
        assertEquals(names("a.jpg"), list(ops));

        // The recycle bin lists them (opened by its path: the sidebar's recycle place is off in
        // this version, FolderListAdapter.headerCount 3); restore two, delete one for good.
        // Restored images and sidecars go back to their folder, made again when it is gone.
        PreferenceManager.getDefaultSharedPreferences(gallery).edit()
                .putString("startFolder", ViewerTests.makeFolder("BinStart", 0).getPath()).commit();
        // a.jpg is the last file in ops, and File.delete() removes a folder only when it is empty,
        // so this order is needed for the restore to face a missing folder.
        new File(ops, "a.jpg").delete();
        ops.delete();
        // "recycle" is opened by path, as the comment above explains.
        gallery.openFolder("recycle");
        grid = waitForNames(gallery, "b.jpg", "c.jpg", "d.jpg", "e.jpg");
        select(grid, "b.jpg", "c.jpg");
        act(grid, R.id.recycleRestore);
        grid = waitForNames(gallery, "d.jpg", "e.jpg");
        // The restore recreated ops and put b's sidecar back beside it.
        assertEquals(names("b.jpg", "b.xmp", "c.jpg"), list(ops));

        select(grid, "d.jpg");
        act(grid, R.id.recycleDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grid = waitForNames(gallery, "e.jpg");

        // Clearing the bin after confirmation leaves the grid without names.
        shadowOf(gallery).clickMenuItem(R.id.recycleClear);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNames(gallery);
        assertEquals(names("b.jpg", "b.xmp", "c.jpg"), list(ops));
        File bin = new File(gallery.getExternalFilesDir(null), "recycle");
        // The bin folder may be gone or may still exist, but it holds nothing.
        assertFalse(bin.exists() && bin.list().length > 0);
    }

    @Test
    public void createFolderFromTheMenu() throws Exception {
        File ops = ViewerTests.makeFolder("Create", 1);
        Gallery gallery = ViewerTests.startGallery(ops);
        waitForNames(gallery, "a.jpg");

        // The new folder is created inside the folder currently shown.
        shadowOf(gallery).clickMenuItem(R.id.addFolder);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("New");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new folder appears in the grid next to the image.
        waitForNames(gallery, "a.jpg", "New");
        assertTrue(new File(ops, "New").isDirectory());
    }

    @Test
    public void shareTwoFilesOpensTheChooserWithBoth() throws Exception {
        File ops = ViewerTests.makeFolder("Share", 3);
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");

        select(grid, "a.jpg", "c.jpg");
        act(grid, R.id.menuBatchSharing);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the files as a stream list.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // The URI's last segment is the file name, which maps each URI back to its file in
            // ops.
            String name = uri.getLastPathSegment();
            assertTrue(uri.toString(), name.equals("a.jpg") || name.equals("c.jpg"));
            // The app's FileProvider serves the file to the receiving app.
            try (java.io.InputStream in = gallery.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(Files.readAllBytes(new File(ops, name).toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void pickFolderFromTheSidebarCreatesOneAndReturnsIt() throws Exception {
        File ops = ViewerTests.makeFolder("PickOps", 1);
        Gallery gallery = ViewerTests.startGallery(ops);
        // The item one past the add position is the one named in the comment; its click starts the
        // picker.
        int pick = gallery.placesAdapter.getAddPosition() + 1; // "Add folder pick"
        gallery.scrollView.performItemClick(null, pick, pick);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        PickFolder picker = Robolectric.buildActivity(PickFolder.class, intent).setup().get();

        // Tap down from the storage roots to the folder, then create a subfolder there.
        ListView rows = picker.findViewById(R.id.folders);
        // Descends one level per round by tapping the first row whose path is a prefix of the
        // target path, then waits for a new adapter before the next round.
        while (picker.currentFolder == null || !picker.currentFolder.getPath().equals(ops.getPath())) {
            ViewerTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
            int row = 0;
            while (!ops.getPath().startsWith(((FolderEntry) rows.getAdapter().getItem(row)).file.getPath())) {
                row++;
            }
            android.widget.ListAdapter shown = rows.getAdapter();
            rows.performItemClick(null, row, row);
            ViewerTests.waitFor(() -> rows.getAdapter() != shown);
        }
        picker.findViewById(R.id.pickFolderCreate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Picked");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File picked = new File(ops, "Picked");
        // Creating the folder also enters it in the picker, which this waits for.
        ViewerTests.waitFor(() -> picker.currentFolder.getPath().equals(picked.getPath()));
        assertTrue(picked.isDirectory());

        picker.findViewById(R.id.pickFolderSelect).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked path comes back in the "folder" extra.
        assertEquals(picked.getPath(), shadowOf(picker).getResultIntent().getStringExtra("folder"));
        // The gallery adds the picked folder to the places of its sidebar.
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        boolean listed = false;
        // Places are keyed by path; the loop only checks that one of them matches.
        for (com.elrelia.component.persistence.LibraryKey place : gallery.places) {
            listed |= picked.getPath().equals(place.key);
        }
        assertTrue(listed);
    }

    @Test
    public void folderMenuOpensMapsRenamesAndDeletes() throws Exception {
        File ops = ViewerTests.makeFolder("FolderMenu", 1);
        File sub = makeTarget(ops, "FolderMenu/Sub");
        Gallery gallery = ViewerTests.startGallery(ops);
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "Sub");

        // Entry 0 opens the folder; the grid then shows the file makeTarget put inside it.
        folderMenu(grid, "Sub", 0);
        grid = waitForNames(gallery, "t.jpg");
        assertEquals(sub.getPath(), grid.currentFolder.getPath());

        grid = show(gallery, ops, "a.jpg", "Sub");
        // Entry 1 starts the map screen with the folder's path in the "path" extra.
        folderMenu(grid, "Sub", 1);
        Intent map = shadowOf(gallery).getNextStartedActivity();
        assertEquals(mapview.class.getName(), map.getComponent().getClassName());
        assertEquals(sub.getPath(), map.getStringExtra("path"));

        // Entry 2 renames the folder through a dialog; its content moves with it.
        folderMenu(grid, "Sub", 2);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grid = waitForNames(gallery, "a.jpg", "Renamed");
        assertTrue(new File(ops, "Renamed/t.jpg").exists());

        // Entry 3 deletes the folder after a confirmation.
        folderMenu(grid, "Renamed", 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNames(gallery, "a.jpg");
        assertEquals(names("a.jpg"), list(ops));
    }

    /** Long-presses a folder's cell and picks an entry of the folder menu that opens. */
    static void folderMenu(GalleryFragment grid, String folder, int entry) {
        select(grid, folder);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The menu's title is the folder's name, proving the long-press opened the folder menu and
        // not a selection.
        assertEquals(folder, shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(entry);
        // Runs what the chosen entry posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setStartFolderAndRefresh() throws Exception {
        File ops = ViewerTests.makeFolder("StartA", 1);
        File other = makeTarget(ops, "StartB");
        Gallery gallery = ViewerTests.startGallery(ops);
        waitForNames(gallery, "a.jpg");
        show(gallery, other, "t.jpg");

        // The current folder's path is saved under "startFolder" in the default preferences, and
        // the toast gives its name followed by the confirmation text.
        shadowOf(gallery).clickMenuItem(R.id.startFolder);
        assertEquals(other.getPath(), PreferenceManager.getDefaultSharedPreferences(gallery).getString("startFolder", null));
        assertEquals("StartB " + gallery.getString(R.string.startFolderSet), ShadowToast.getTextOfLatestToast());

        // The new file is added behind the gallery's back, so it only shows up after the refresh.
        Files.copy(new File(other, "t.jpg").toPath(), new File(other, "u.jpg").toPath());
        shadowOf(gallery).clickMenuItem(R.id.refreshFiles);
        waitForNames(gallery, "t.jpg", "u.jpg");
    }

    /** The system's media store: lists the test images and answers delete requests with a consent PendingIntent. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query() lists exactly these.
         */
        static File[] images;
        /**
         * Collects every URI the gallery asks to delete, in request order; call() only ever
         * appends to it.
         */
        static ArrayList<Uri> requested = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection, selection and order, and always returns every image
            // with orientation 0.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data", "orientation"});
            for (int i = 0; i < images.length; i++) {
                // IDs are i + 1, so the first image is 1 and its URI ends in /media/1, as the test
                // expects.
                cursor.addRow(new Object[] {i + 1, images[i].getName(), images[i].getPath(), 0});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The URIs to delete arrive as the items of the ClipData passed under
            // MediaStore.EXTRA_CLIP_DATA.
            ClipData clip = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
            for (int i = 0; i < clip.getItemCount(); i++) {
                requested.add(clip.getItemAt(i).getUri());
            }
            Bundle result = new Bundle();
            // Returns a consent PendingIntent under "result". Its "consent" action is never
            // resolved; the test sees it only as the gallery's intent sender request.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No row is deleted through the provider; the files vanish only through the gallery's
            // own handling of the consent result.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void deleteInTheMediaStoreViewAsksTheSystemsConsent() throws Exception {
        File ops = ViewerTests.makeFolder("Media", 3);
        MediaProvider.images = new File[] {new File(ops, "a.jpg"), new File(ops, "b.jpg"), new File(ops, "c.jpg")};
        // Registering under MediaStore.AUTHORITY routes the gallery's media queries and delete
        // requests to this fake.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Gallery gallery = ViewerTests.startGallery(ops);
        waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");
        // Sidebar item 1 is the media store place, which lists the same three images.
        gallery.scrollView.performItemClick(null, 1, 1); // the media store place
        GalleryFragment grid = waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");
        assertTrue(grid.isMediaStore());

        select(grid, "a.jpg", "b.jpg");
        act(grid, R.id.multiSelectDelete);
        // The gallery launched the consent with request code 53211; the same code goes back below
        // as the user's answer.
        assertEquals(53211, shadowOf(gallery).getLastIntentSenderRequest().requestCode);
        assertEquals(Arrays.asList(Uri.parse("content://media/external/images/media/1"),
                Uri.parse("content://media/external/images/media/2")), MediaProvider.requested);
        gallery.onActivityResult(53211, Activity.RESULT_OK, null); // the user allowed it
        waitForNames(gallery, "c.jpg");
        // After consent, a.jpg and b.jpg are gone from disk and only c.jpg remains.
        assertEquals(names("c.jpg"), list(ops));
    }
}
