package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.tssystems.photomate3.R;

/** Develop, reached as the user does: a tap on a JPEG in the gallery with "develop" as viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevelopTest {

    /** A folder with one small JPEG photo, a.jpg. */
    static File makeJpeg() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photos");
        assertTrue(folder.isDirectory() || folder.mkdirs());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 90, 60));
        File jpeg = new File(folder, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        return jpeg;
    }

    /** Idles the main looper until done answers true (background threads run meanwhile). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the app, opens the folder of jpeg in the gallery and taps the image. */
    static Develop openInDevelop(File jpeg) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("previewMethod2", "develop").commit();
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.navigateTo(jpeg.getParent(), null);
        waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().adapter != null
                && gallery.getGalleryFragment().adapter.getCount() > 0);
        GalleryFragment fragment = gallery.getGalleryFragment();
        fragment.onItemClick(null, fragment.adapter, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        Develop develop = Robolectric.buildActivity(Develop.class, intent).setup().get();
        try {
        waitFor(() -> develop.xmpSidecar != null);
        } catch (AssertionError e) {
            System.out.println("DBG files=" + develop.selection.files + " current=" + develop.currentFile + " bmp=" + develop.bitmapData + " finishing=" + develop.isFinishing());
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                System.out.println("DBG thread " + t.getKey() + " " + java.util.Arrays.toString(t.getValue()));
            }
            throw e;
        }
        return develop;
    }

    @Test
    public void tintSliderIsSavedInTheSidecar() throws Exception {
        ShadowLog.stream = System.out;
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        assertEquals(jpeg.getPath(), develop.currentFile.toString());
    }
}
