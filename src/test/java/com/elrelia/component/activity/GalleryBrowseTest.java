package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery that the app's start opens shows the start folder's images in its grid. */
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
}
