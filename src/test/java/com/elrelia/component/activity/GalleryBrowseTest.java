package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery that the app's start opens: the start folder's grid, folders, columns, favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowseTest {

    @Test
    public void startFolderOfThreeImagesShowsThreeCells() throws Exception {
        // Robolectric reports the shared storage as removed; on a device it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Browse");
        folder.mkdirs();
        for (int i = 0; i < 3; i++) {
            Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xff000000 | (0xff << (8 * i)));
            try (FileOutputStream out = new FileOutputStream(new File(folder, "image" + i + ".jpg"))) {
                assertTrue(image.compress(Bitmap.CompressFormat.JPEG, 90, out));
            }
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startFolder", folder.getAbsolutePath()).commit();

        Gallery gallery = (Gallery) StartTest.startApp(true);
        // The folder is listed on a loader thread that hands its result to the main looper.
        GalleryFragment grid = gallery.getGalleryFragment();
        for (int i = 0; i < 100 && (grid == null || grid.adapter == null || grid.gridView.getChildCount() < 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            grid = gallery.getGalleryFragment();
        }
        assertEquals(3, grid.adapter.getCount());
        assertTrue(grid.gridView.isShown());
        assertEquals(3, grid.gridView.getChildCount());
    }

    /** The position of the cell of the file or folder name in the grid. */
    private static int cell(GalleryFragment grid, String name) {
        for (int i = 0; i < grid.adapter.getCount(); i++) {
            if (grid.adapter.toEntryArray()[i].file.getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    // Job 5: a tapped folder opens in a new grid, an empty one with the empty-state text; back
    // returns to the folder before.
    @Test
    public void emptySubfolderShowsNoFilesAndBackReturns() throws Exception {
        File folder = ViewerTests.makeFolder("parent", 2);
        new File(folder, "empty").mkdir();
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = ViewerTests.waitForGrid(gallery);
        assertEquals(3, grid.adapter.getCount());
        int position = cell(grid, "empty");
        grid.gridView.performItemClick(grid.gridView.getChildAt(position - grid.gridView.getFirstVisiblePosition()), position, position);

        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != grid && gallery.getGalleryFragment().adapter != null);
        GalleryFragment empty = gallery.getGalleryFragment();
        assertEquals("empty", empty.currentFolder.getName());
        TextView noContent = (TextView) empty.findGlobalView(R.id.noContent);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals(gallery.getString(R.string.noFiles), noContent.getText().toString());
        assertEquals(View.GONE, empty.gridView.getVisibility());

        gallery.onBackPressed();
        GalleryFragment back = ViewerTests.waitForGrid(gallery);
        assertEquals(folder.getAbsolutePath(), back.currentFolder.toString());
        assertEquals(3, back.adapter.getCount());
    }

    /** Two fingers on the view, moved apart from one span to the next (in pixels), then lifted. */
    private static void pinch(View view, int... spans) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= spans.length; step++) {
            int span = spans[Math.min(step, spans.length - 1)];
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = cx + (p == 0 ? -span / 2f : span / 2f);
                coords[p].y = cy;
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == spans.length ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
                view.dispatchTouchEvent(down);
                down.recycle();
            }
            MotionEvent event = MotionEvent.obtain(t, t + 20 * (step + 1), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    // Job 5: spreading two fingers on the grid takes a column away (4 to 3), and the setting keeps it.
    @Test
    public void pinchOnTheGridChangesTheColumns() throws Exception {
        Gallery gallery = ViewerTests.startGallery(ViewerTests.makeFolder("pinch", 2));
        GalleryFragment grid = ViewerTests.waitForGrid(gallery);
        assertEquals(4, grid.gridView.getNumColumns());
        pinch(grid.gridView, 200, 300, 450);
        assertEquals(3, Gallery.getColumnCount(gallery));
        ViewerTests.waitFor(() -> grid.gridView.getNumColumns() == 3); // at the next layout
    }

    // Job 12: a folder added with "Add folder pick" (the folder picker's answer) is listed in the
    // sidebar and opens from there; it can be renamed and removed.
    @Test
    public void favouriteFolderIsAddedOpenedRenamedAndRemoved() throws Exception {
        File favourite = ViewerTests.makeFolder("favourite", 2);
        Gallery gallery = ViewerTests.startGallery(ViewerTests.makeFolder("start", 1));
        ViewerTests.waitForGrid(gallery);
        int add = gallery.placesAdapter.getAddPosition() + 1;
        assertEquals(gallery.getString(R.string.addFolderPick), gallery.placesAdapter.getTitle(add));
        gallery.scrollView.performItemClick(null, add, add);

        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PickFolder.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(gallery).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("folder", favourite.getAbsolutePath()));
        int row = gallery.placesAdapter.headerCount;
        assertEquals("favourite", new File(gallery.placesAdapter.getFolder(row).toString()).getName());

        // A second folder added after it is kept too; removing it leaves the first.
        addPickedFolder(gallery, ViewerTests.makeFolder("second", 1));
        assertEquals(2, gallery.places.length);
        gallery.scrollView.getOnItemLongClickListener().onItemLongClick(gallery.scrollView, null, row + 1, row + 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, gallery.places.length);
        assertEquals("favourite", new File(gallery.placesAdapter.getFolder(row).toString()).getName());

        gallery.scrollView.performItemClick(null, row, row);
        ViewerTests.waitFor(() -> gallery.getGalleryFragment().currentFolder.toString().equals(favourite.getAbsolutePath())
                && gallery.getGalleryFragment().adapter != null);
        assertEquals(2, ViewerTests.waitForGrid(gallery).adapter.getCount());

        // A long press on it offers rename and remove.
        gallery.scrollView.getOnItemLongClickListener().onItemLongClick(gallery.scrollView, null, row, row);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Holiday");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Holiday", gallery.placesAdapter.getTitle(row));
        gallery.scrollView.getOnItemLongClickListener().onItemLongClick(gallery.scrollView, null, row, row);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(0, gallery.places.length);
    }

    /** "Add folder pick", answered by the folder picker with folder. */
    private static void addPickedFolder(Gallery gallery, File folder) {
        int add = gallery.placesAdapter.getAddPosition() + 1;
        gallery.scrollView.performItemClick(null, add, add);
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("folder", folder.getAbsolutePath()));
    }

    // Job 12: "Add favorite" keeps the open folder with its filter under a name (a smart folder);
    // from the sidebar it opens with that filter, whatever the folder's own filter is by then.
    @Test
    public void smartFolderOpensWithItsFilter() throws Exception {
        File folder = ViewerTests.makeFolder("smart", 3);
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = ViewerTests.waitForGrid(gallery);
        shadowOf(gallery).clickMenuItem(R.id.showFilters);
        ViewerTests.waitFor(() -> grid.isLibraryFilterVisible() && grid.adapter.getCount() == 3);
        order(grid, 8, "c.jpg", "b.jpg", "a.jpg"); // name, Z to A

        int add = gallery.placesAdapter.getAddPosition();
        assertEquals(gallery.getString(R.string.addFavorite), gallery.placesAdapter.getTitle(add));
        gallery.scrollView.performItemClick(null, add, add);
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Z to A");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int row = gallery.placesAdapter.headerCount;
        assertEquals("Z to A", gallery.placesAdapter.getTitle(row));

        order(grid, 9, "a.jpg", "b.jpg", "c.jpg");
        gallery.scrollView.performItemClick(null, row, row);
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != grid && gallery.getGalleryFragment().isLibraryFilterVisible()
                && gallery.getGalleryFragment().adapter != null
                && LibraryTest.names(gallery.getGalleryFragment()).equals(java.util.List.of("c.jpg", "b.jpg", "a.jpg")));
    }

    // Job 5: home slides the places in; back closes them first and leaves the gallery open.
    @Test
    public void homeOpensThePlacesAndBackClosesThem() throws Exception {
        Gallery gallery = ViewerTests.startGallery(ViewerTests.makeFolder("places", 1));
        ViewerTests.waitForGrid(gallery);
        assertTrue(gallery.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        ViewerTests.waitFor(() -> gallery.sidebar.isShown() && gallery.sidebar.getLeft() == 0);
        gallery.onBackPressed();
        ViewerTests.waitFor(() -> !gallery.sidebar.isShown());
        assertTrue(!gallery.isFinishing());
    }

    // Job 5: a sidebar place's folder icon lists its subfolders below it (TaskRunnable kind 1), a
    // subfolder's icon its own (kind 2); a listed subfolder opens in the grid.
    @Test
    public void sidebarIconsExpandSubfoldersThatOpen() throws Exception {
        File start = ViewerTests.makeFolder("tree", 1);
        File inner = new File(start, "a/b");
        assertTrue(inner.mkdirs());
        Gallery gallery = ViewerTests.startGallery(start);
        ViewerTests.waitForGrid(gallery);
        android.widget.LinearLayout home = (android.widget.LinearLayout) gallery.placesAdapter.getView(2, null, gallery.scrollView);
        home.findViewById(R.id.icon_image).performClick();
        ViewerTests.waitFor(() -> home.getChildCount() == 2);
        android.widget.LinearLayout a = (android.widget.LinearLayout) ((android.view.ViewGroup) home.getChildAt(1)).getChildAt(0);
        assertEquals("a", ((TextView) a.findViewById(R.id.name_folder)).getText().toString());
        a.findViewById(R.id.icon_image).performClick();
        ViewerTests.waitFor(() -> a.getChildCount() == 2);
        View b = ((android.view.ViewGroup) a.getChildAt(1)).getChildAt(0);
        assertEquals("b", ((TextView) b.findViewById(R.id.name_folder)).getText().toString());
        b.performClick();
        ViewerTests.waitFor(() -> gallery.getGalleryFragment().currentFolder.toString().equals(inner.getAbsolutePath()));
    }

    /** Picks the filter panel's sort order and waits for the grid in that order. */
    private static void order(GalleryFragment grid, int position, String... names) throws Exception {
        android.widget.Spinner order = (android.widget.Spinner) grid.findGlobalView(R.id.libraryFilterOrderBy);
        order.getOnItemSelectedListener().onItemSelected(order, null, position, position);
        ViewerTests.waitFor(() -> LibraryTest.names(grid).equals(java.util.List.of(names)));
    }
}
