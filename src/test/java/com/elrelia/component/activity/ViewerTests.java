/*
 * Builds the fixtures and steps shared by the viewer tests. These are JPEG folders on shared
 * storage, EXIF tags written into them, and the gallery started on such a folder through
 * StartTest.startApp after its startFolder preference is set. waitFor is the single waiting loop:
 * it advances the main looper's clock and sleeps in turns, so timers and background loaders both
 * make progress. openQuickView chains the rest: startGallery, then openFromGallery (which waits
 * for the grid, taps the cell and builds what was started through startNext), then a wait for
 * QuickView's list.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the viewer tests: test images, the gallery start, opening QuickView from it. */
final class ViewerTests {
    private ViewerTests() {
    }

    /**
     * A fresh folder DCIM/name on the shared storage (mounted, as on a device) with count small
     * JPEGs a.jpg, b.jpg, ... of different colours.
     */
    static File makeFolder(String name, int count) throws Exception {
        // The folder is on external storage, so storage is mounted before its path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // The result is not checked. An existing folder is reused and its a.jpg, b.jpg ... are
        // overwritten, while other files in it stay.
        folder.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The colours cycle, so a fifth image would be red again.
            bitmap.eraseColor(colours[i % colours.length]);
            try (FileOutputStream out = new FileOutputStream(new File(folder, (char) ('a' + i) + ".jpg"))) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
            }
        }
        return folder;
    }

    /** Writes EXIF tags into the JPEG: tag name, value, tag name, value, ... */
    static void writeExif(File image, String... tagsAndValues) throws java.io.IOException {
        android.media.ExifInterface exif = new android.media.ExifInterface(image.getAbsolutePath());
        // Tags come in pairs; an odd number of arguments throws ArrayIndexOutOfBoundsException on
        // the last tag.
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            exif.setAttribute(tagsAndValues[i], tagsAndValues[i + 1]);
        }
        // Nothing reaches the file until saveAttributes rewrites it.
        exif.saveAttributes();
    }

    /** Geotags the JPEG at 48°51'30.24" N, 2°17'40.20" E. */
    static void geotag(File image) throws java.io.IOException {
        // Degrees, minutes and seconds are written as EXIF rationals, so 3024/100 is 30.24
        // seconds.
        writeExif(image, android.media.ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,3024/100",
                android.media.ExifInterface.TAG_GPS_LATITUDE_REF, "N",
                android.media.ExifInterface.TAG_GPS_LONGITUDE, "2/1,17/1,4020/100",
                android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time (timers such as the slideshow's), until
     * the condition holds; background loaders post their results meanwhile.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is checked after each step, so even one that already holds costs one
            // 50 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so the last round may run past
            // it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real time lets loader threads finish their work between steps.
            Thread.sleep(20);
        }
    }

    /** Starts the app with folder as start folder; returns the gallery. */
    static Gallery startGallery(File folder) {
        // The viewer's loading spinner repeats forever; Robolectric's own animation runner would
        // step it without end, while real view animations stop with the hidden spinner as on a device.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // commit writes synchronously, so the gallery reads this start folder when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startFolder", folder.getAbsolutePath()).commit();
        return (Gallery) StartTest.startApp(true);
    }

    /** Taps the image's cell in the gallery's grid and starts what the tap asks for. */
    static Activity openFromGallery(Gallery gallery, File image) throws Exception {
        GalleryFragment grid = waitForGrid(gallery);
        for (int i = 0; i < grid.gridView.getChildCount(); i++) {
            // Only cells currently laid out are searched. The position is the first visible
            // position plus the child index, and an image outside the laid-out cells ends in the
            // AssertionError.
            int position = grid.gridView.getFirstVisiblePosition() + i;
            if (grid.adapter.toEntryArray()[position].file.getName().equals(image.getName())) {
                grid.gridView.performItemClick(grid.gridView.getChildAt(i), position, position);
                return startNext(gallery);
            }
        }
        throw new AssertionError(image + " not in the grid");
    }

    /** Waits for the gallery's grid to show the start folder's images. */
    static GalleryFragment waitForGrid(Gallery gallery) throws Exception {
        // Ready means one laid-out cell for every adapter entry, so a folder with more images than
        // fit the screen would time out here.
        waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().adapter != null
                && gallery.getGalleryFragment().adapter.getCount() > 0
                && gallery.getGalleryFragment().gridView.getChildCount() == gallery.getGalleryFragment().adapter.getCount());
        return gallery.getGalleryFragment();
    }

    /** Builds the activity the given one started last. */
    static Activity startNext(Activity from) throws Exception {
        // Reading the next started intent also removes it, so each started activity can be built
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null && next.getComponent() != null);
        Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(target, next).setup().get();
    }

    /** Opens QuickView on image from the gallery and waits for its list. */
    static QuickView openQuickView(File image) throws Exception {
        Gallery gallery = startGallery(image.getParentFile());
        QuickView view = (QuickView) openFromGallery(gallery, image);
        waitFor(() -> view.mainAdapter != null);
        // Browse filters that print as the image's path show that QuickView opened on that file.
        assertEquals(image.getAbsolutePath(), view.getBrowseFilters().toString());
        return view;
    }
}
