package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the viewer tests: test images, the gallery start, opening QuickView from it. */
final class ViewerTests {
    private ViewerTests() {
    }

    /** A fresh folder with count small JPEGs a.jpg, b.jpg, ... of different colours. */
    static File makeFolder(String name, int count) throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        folder.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i % colours.length]);
            try (FileOutputStream out = new FileOutputStream(new File(folder, (char) ('a' + i) + ".jpg"))) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
            }
        }
        return folder;
    }

    /** Idles the main looper until the condition holds (background loaders post their results). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the app with folder as start folder; returns the gallery. */
    static Gallery startGallery(File folder) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startFolder", folder.getAbsolutePath()).commit();
        return (Gallery) StartTest.startApp(true);
    }

    /** Opens the image as the gallery does (GalleryFragment.openPreview) and starts what it asks for. */
    static Activity openFromGallery(Gallery gallery, File image) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (gallery.getGalleryFragment() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (gallery.getGalleryFragment() == null) {
            // The start routing did not open the start folder: open it as Gallery.openStartFolder does.
            gallery.openStartFolder();
            waitFor(() -> gallery.getGalleryFragment() != null);
        }
        GalleryFragment fragment = gallery.getGalleryFragment();
        fragment.openPreview(app.filebrowser.ExtendedFile.fromPath(gallery, image.getAbsolutePath()));
        return startNext(gallery);
    }

    /** Builds the activity the given one started last. */
    static Activity startNext(Activity from) throws Exception {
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
        assertEquals(image.getAbsolutePath(), view.getBrowseFilters().toString());
        return view;
    }
}
