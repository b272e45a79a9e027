/*
 * Exercises the library catalogue and the folder filters end to end. A folder is added through the
 * library manager dialog and a faked folder-picker result, LibraryService scans it into
 * PhotoDatabase, and the gallery's library fragment lists what was stored. The scan runs in a
 * bound service on its own timing. Tests therefore wait until the file count matches and no
 * service connection remains bound before reading the catalogue. The helpers at the end open the
 * manager, answer the notification permission request, write EXIF make and model into test images
 * and read a grid's names in adapter order.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.view.LibrarySpinner;
import com.tssystems.photomate3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library catalogue (sidebar Library, menu manageLibrary) and the filters (menu showFilters). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * Runs before each test, and both settings must be in place before any activity starts.
     */
    @Before
    public void setUp() {
        // LibraryManager binds LibraryService as Android does: created from the manifest, onBind run.
        System.setProperty("robolectric.bindRealServices", "true");
        PhotoDatabase.database = null; // the static outlives a test: open this app's own database
    }

    @After
    public void tearDown() {
        // Clearing the property keeps real service binding from leaking into test classes that run
        // later in the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void addedFolderIsScannedIntoTheLibraryAndRemovedWithItsEntries() throws Exception {
        File folder = ViewerTests.makeFolder("Library", 3);
        Gallery gallery = GalleryMenu.start();

        addToLibrary(gallery, folder);
        // countFiles(null) is how these tests read the whole catalogue's size, and the wait ends
        // once the service has stored all three files.
        ViewerTests.waitFor(() -> PhotoDatabase.countFiles(null) == 3); // LibraryService's scan

        GalleryFragment library = gallery.getGalleryFragment();
        shadowOf(gallery).clickMenuItem(R.id.refreshFiles); // the library's load also updates it: wait for that scan
        // Both conditions are needed: the count can reach 3 while the refresh's scan still holds
        // its binding. Reading the rows earlier could race with its writes.
        ViewerTests.waitFor(() -> library.adapter.getCount() == 3
                && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        List<String> listed = names(library);
        // This test does not check the adapter's order, so the names are sorted before comparing.
        listed.sort(null);
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), listed);
        // The title carries the catalogue's file count in parentheses.
        assertEquals("Library (3)", gallery.getTitle().toString());

        // The manager's row of the folder: delete.
        AlertDialog manager = openManager(gallery);
        ListView rows = manager.getListView();
        // The manager's row is built straight from its adapter, and row 0 is the only folder. Its
        // delete button removes the folder and its entries at once, so the count of 0 is checked
        // without a wait.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete).performClick();
        assertEquals(0, PhotoDatabase.countFiles(null));
        // With no folder left, the folder list is null rather than an empty array.
        assertNull(library.database.getLibraryFolders());
        shadowOf(gallery).clickMenuItem(R.id.refreshFiles);
        // The grid keeps its old entries until it is refreshed, hence the menu click and the wait.
        ViewerTests.waitFor(() -> names(library).isEmpty());
    }

    // Job 8: a folder whose name begins another's ("Trip", "Trip2") is a folder of its own: adding
    // it keeps the other, and its row counts and deletes only its own files.
    @Test
    public void aFolderWhoseNameBeginsAnothersKeepsItsOwnEntries() throws Exception {
        // Trip2 is added first, so the shorter name is added to a catalogue that already holds
        // paths beginning with it.
        File longer = ViewerTests.makeFolder("Trip2", 2);
        File shorter = ViewerTests.makeFolder("Trip", 3);
        Gallery gallery = GalleryMenu.start();
        addToLibrary(gallery, longer);
        ViewerTests.waitFor(() -> PhotoDatabase.countFiles(null) == 2
                && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        addToLibrary(gallery, shorter);
        // The total of 2 plus 3 shows the second add kept the first folder's entries.
        ViewerTests.waitFor(() -> PhotoDatabase.countFiles(null) == 5
                && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        GalleryFragment library = gallery.getGalleryFragment();
        assertEquals(2, library.database.getLibraryFolders().length);

        ListView rows = openManager(gallery).getListView();
        // Row 0 is expected to be Trip, as its count of 3 confirms. Deleting it must leave Trip2's
        // 2 files and one folder.
        View trip = rows.getAdapter().getView(0, null, rows);
        assertEquals("(3)", ((TextView) trip.findViewById(R.id.count)).getText().toString());
        trip.findViewById(R.id.delete).performClick();
        assertEquals(2, PhotoDatabase.countFiles(null));
        assertEquals(1, library.database.getLibraryFolders().length);
    }

    @Test
    public void refreshingTheLibraryStoresPreviewsWhenTheLibrarySettingIsOn() throws Exception {
        File folder = ViewerTests.makeFolder("Previews", 2);
        Gallery gallery = GalleryMenu.start();
        addToLibrary(gallery, folder);
        ViewerTests.waitFor(() -> PhotoDatabase.countFiles(null) == 2
                && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // With the setting at its default, a full refresh stores nothing that countPreviews(1)
        // counts.
        refreshAll(gallery);
        assertEquals(0, PhotoDatabase.countPreviews(1));

        // Tapping "generatePreviews" under the Library header turns it on. The next refresh then
        // stores previews for both images, counted under both arguments.
        PreferencesTest.tap(PreferencesTest.openHeader(PreferencesTest.openSettings(), "Library"), "generatePreviews");
        refreshAll(gallery);
        assertEquals(2, PhotoDatabase.countPreviews(1));
        assertEquals(2, PhotoDatabase.countPreviews(0));
    }

    @Test
    public void folderFiltersNarrowByCameraAndSortByName() throws Exception {
        File folder = ViewerTests.makeFolder("Filters", 3);
        // Two images share one make and model and the third has another, so the camera list shows
        // counts of 2 and 1.
        setCamera(new File(folder, "a.jpg"), "Canon", "EOS R5");
        setCamera(new File(folder, "b.jpg"), "Canon", "EOS R5");
        setCamera(new File(folder, "c.jpg"), "Nikon", "Z 6");
        File other = ViewerTests.makeFolder("Other", 1);
        // The gallery starts on a different folder, so filters are first shown there, before the
        // folder with cameras is opened.
        Gallery gallery = ViewerTests.startGallery(other);
        GalleryFragment first = ViewerTests.waitForGrid(gallery);
        // Menu: show filters; the folder's metadata is read into the catalogue behind a progress dialog.
        shadowOf(gallery).clickMenuItem(R.id.showFilters);
        // Showing filters reads metadata in the background, so the wait covers both the filter bar
        // and the reloaded grid.
        ViewerTests.waitFor(() -> first.isLibraryFilterVisible() && first.adapter.getCount() == 1);

        // Another folder's filters list that folder's images only.
        gallery.openFolder(folder.getAbsolutePath());
        // openFolder makes a new fragment. Waiting for one other than first, with a filled
        // adapter, keeps the test from reading the old grid.
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != first && gallery.getGalleryFragment().adapter != null
                && gallery.getGalleryFragment().adapter.getCount() == 3);
        GalleryFragment grid = gallery.getGalleryFragment();
        shadowOf(gallery).clickMenuItem(R.id.showFilters);
        ViewerTests.waitFor(() -> grid.isLibraryFilterVisible() && grid.adapter.getCount() == 3);

        // Order: name, descending.
        Spinner order = (Spinner) grid.findGlobalView(R.id.libraryFilterOrderBy);
        // Calling the listener directly with position 8 applies that order at once. The expected
        // c, b, a result is what confirms position 8 is name, descending.
        order.getOnItemSelectedListener().onItemSelected(order, null, 8, 8);
        ViewerTests.waitFor(() -> names(grid).equals(List.of("c.jpg", "b.jpg", "a.jpg")));

        // Camera: the Canon ("Canon EOS R5 (2)", "Nikon Z 6 (1)").
        LibrarySpinner cameras = (LibrarySpinner) grid.findGlobalView(R.id.libraryFilterCameras);
        cameras.performClick();
        // The latest AlertDialog is the camera choice opened by the spinner's click.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Entries read make, model and count in parentheses, with the camera of two images listed
        // first.
        assertEquals("Canon EOS R5 (2)", choice.getListView().getAdapter().getItem(0).toString());
        shadowOf(choice).clickOnItem(0);
        // clickOnItem only ticks the entry; the positive button applies the filter, and idle runs
        // its handling.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name-descending order still holds under the camera filter, so b.jpg comes before
        // a.jpg.
        ViewerTests.waitFor(() -> names(grid).equals(List.of("b.jpg", "a.jpg")));

        // The spinner names the camera chosen, and the folder keeps its filter: back in it after
        // another folder, the filter is applied again.
        assertEquals("  Canon EOS R5", cameras.getSelectedItem().toString());
        gallery.openFolder(other.getAbsolutePath());
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != grid && gallery.getGalleryFragment().adapter != null);
        // Back returns to the filtered folder, and the fragment rebuilt there must apply its
        // stored filter again.
        gallery.onBackPressed();
        ViewerTests.waitFor(() -> gallery.getGalleryFragment().currentFolder.getPath().equals(folder.getPath())
                && gallery.getGalleryFragment().isLibraryFilterVisible() && gallery.getGalleryFragment().adapter != null
                && names(gallery.getGalleryFragment()).equals(List.of("b.jpg", "a.jpg")));

        // Filters hidden: the folder shows all again, and so it does on return.
        GalleryFragment filtered = gallery.getGalleryFragment();
        // The same menu item turns the filters off again.
        shadowOf(gallery).clickMenuItem(R.id.showFilters);
        gallery.openFolder(other.getAbsolutePath());
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != filtered && gallery.getGalleryFragment().adapter != null);
        gallery.onBackPressed();
        ViewerTests.waitFor(() -> gallery.getGalleryFragment().currentFolder.getPath().equals(folder.getPath())
                && gallery.getGalleryFragment().adapter != null && gallery.getGalleryFragment().adapter.getCount() == 3);
        // After hiding, the folder comes back unfiltered with all three images and no filter bar.
        assertEquals(false, gallery.getGalleryFragment().isLibraryFilterVisible());
    }

    /** Sidebar: Library (empty), then menu: manage library, add a folder (the folder picker's answer). */
    private static void addToLibrary(Gallery gallery, File folder) throws Exception {
        // Sidebar position 0 is Library, and clicking it opens the library fragment, which is
        // empty at first.
        gallery.scrollView.performItemClick(null, 0, 0);
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().isLibrary());
        AlertDialog manager = openManager(gallery);
        // The neutral button adds a folder by starting the folder picker.
        manager.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        // Starts are queued in order. Entries with no component, or naming Gallery, come before
        // the picker and are skipped until the first other activity, which is then checked to be
        // PickFolder.
        while (pick.intent.getComponent() == null || pick.intent.getComponent().getClassName().endsWith(".Gallery")) {
            pick = shadowOf(gallery).getNextStartedActivityForResult(); // the permission request, the start
        }
        assertEquals(PickFolder.class.getName(), pick.intent.getComponent().getClassName());
        // receiveResult hands back the folder's absolute path under "folder", as the picker's
        // answer.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("folder", folder.getAbsolutePath()));
        // Adding a folder can ask for notification permission, and answering it lets the scan go
        // on.
        answerNotificationPermission(gallery);
    }

    /** The manager's "refresh all"; waits until LibraryService's scan has ended. */
    private static void refreshAll(Gallery gallery) throws Exception {
        openManager(gallery).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The service unbinds when its scan ends, so an empty connection list marks the end of the
        // refresh.
        ViewerTests.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    private static AlertDialog openManager(Gallery gallery) {
        // Opening the manager can itself ask for the permission, so every opening answers it
        // before the dialog is read.
        shadowOf(gallery).clickMenuItem(R.id.manageLibrary);
        answerNotificationPermission(gallery);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The system's answer to the notification permission request on API 33+. */
    private static void answerNotificationPermission(Gallery gallery) {
        // Request code 1 with a granted result for the one permission is delivered straight to the
        // activity, as the system's answer would be.
        gallery.onRequestPermissionsResult(1, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    private static void setCamera(File image, String make, String model) throws Exception {
        // writeExif takes tag and value pairs. The make and model are what the camera filter
        // groups by.
        ViewerTests.writeExif(image, ExifInterface.TAG_MAKE, make,
                ExifInterface.TAG_MODEL, model);
    }

    static List<String> names(GalleryFragment grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.adapter.getCount(); i++) {
            // The list follows the adapter's order, so tests can check sorting; toEntryArray is
            // called once for each index.
            names.add(grid.adapter.toEntryArray()[i].file.getName());
        }
        return names;
    }
}
