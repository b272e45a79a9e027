/*
 * Checks the gallery's MediaStore view against image rows that the tests insert through the
 * application's content resolver. Before each test, MediaProvider is registered for the MediaStore
 * authority, so those inserts reach it. store writes one row per call and openMediaStore starts
 * the app and opens that view. The tests then read what the grid's adapter lists: which names, in
 * which order, with which orientation, and how a long result is split into pages.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The MediaStore view of the gallery's sidebar lists the images the system's MediaStore holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaStoreTest {

    @Before
    public void mediaProvider() {
        // Registering under MediaStore.AUTHORITY makes every resolver call to a MediaStore URI in
        // the test land on this provider; it is rebuilt before each test, so rows never carry
        // over.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Robolectric has no media provider: this one keeps the inserted image rows in a table. */
    public static final class MediaProvider extends ContentProvider {
        private SQLiteDatabase images;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which lives only as long as the provider.
            images = SQLiteDatabase.create(null);
            // The columns cover those store() fills plus others a query may name in its
            // projection; _id is the row id that insert hands back.
            images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, orientation INTEGER,"
                    + " mime_type TEXT, bucket_display_name TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query reads the one images table, with no grouping or
            // having clause.
            return images.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is
            // appended to the URI that was asked for.
            return ContentUris.withAppendedId(uri, images.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // As with query, the URI is ignored and the selection applies to the whole table; the
            // number of rows touched is returned.
            return images.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return images.update("images", values, selection, args);
        }
    }

    @Test
    public void sidebarMediaStoreListsTheStoredImages() throws Exception {
        File folder = ViewerTests.makeFolder("Camera", 3);
        String[] names = {"a.jpg", "b.jpg", "gone.jpg"};
        for (int i = 0; i < names.length; i++) {
            // Dates run a.jpg 1700000000, b.jpg 1700000001, gone.jpg 1700000002, and only a.jpg,
            // at i = 0, gets orientation 90.
            store(new File(folder, names[i]), 1700000000L + i, i == 0 ? 90 : 0);
        }
        GalleryFragment grid = openMediaStore();
        // newest first; the row whose file is gone is left out
        assertEquals(List.of("b.jpg", "a.jpg"), names(grid));
        // Newest first with gone.jpg dropped gives b.jpg then a.jpg, so index 1 is a.jpg, the row
        // stored with 90.
        assertEquals(90, grid.adapter.toEntryArray()[1].file.orientation);
    }

    @Test
    public void moreThan500ImagesArePaged() throws Exception {
        File image = new File(ViewerTests.makeFolder("Many", 1), "a.jpg");
        for (int i = 0; i < 501; i++) {
            // All 501 rows name the same file and differ only in their date, so none of them is
            // dropped as missing.
            store(image, 1700000000L + i, 0);
        }
        GalleryFragment grid = openMediaStore();
        // 501 rows at 500 a page give 500 on the first page and 1 on the second, shown as "1 / 2".
        assertEquals(500, grid.adapter.getCount());
        TextView page = (TextView) grid.findGlobalView(R.id.mediaStorePage);
        assertEquals("1 / 2", page.getText().toString());
        grid.findGlobalView(R.id.mediaStoreNext).performClick();
        // The next page loads asynchronously; its single row is the count waited for.
        ViewerTests.waitFor(() -> grid.adapter.getCount() == 1);
        assertEquals("2 / 2", page.getText().toString());
    }

    /** Puts the image into the MediaStore as the system's media scanner would. */
    private static void store(File image, long modified, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the app and picks MediaStore in the sidebar. */
    private static GalleryFragment openMediaStore() throws Exception {
        Gallery gallery = GalleryMenu.start();
        // Position 1 of the sidebar is the MediaStore entry; no view is passed since the click is
        // driven by position alone.
        gallery.scrollView.performItemClick(null, 1, 1);
        // The fragment is swapped and its adapter filled asynchronously, so all three conditions
        // must hold before the grid is read.
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().isMediaStore()
                && gallery.getGalleryFragment().adapter != null);
        return gallery.getGalleryFragment();
    }

    private static List<String> names(GalleryFragment grid) {
        List<String> listed = new ArrayList<>();
        // Names come in adapter order, the order the grid shows them.
        for (int i = 0; i < grid.adapter.getCount(); i++) {
            listed.add(grid.adapter.toEntryArray()[i].file.getName());
        }
        return listed;
    }
}
