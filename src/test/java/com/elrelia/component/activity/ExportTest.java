package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Export (batch convert) from the gallery: job 41. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /** A folder of photos.jpg files (width x height, camera "TestCam" in EXIF). */
    static File photos(int count, int width, int height) throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photos");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 40 * i, 60));
            File jpg = new File(folder, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out));
            }
            ExifInterface exif = new ExifInterface(jpg.getPath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
            exif.setAttribute(ExifInterface.TAG_MODEL, "Model 1");
            exif.saveAttributes();
        }
        return folder;
    }

    /** Starts the app, opens folder in the gallery and returns the gallery. */
    static Gallery openFolder(File folder) {
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.navigateTo(folder.getPath(), null);
        idle();
        assertNotNull(gallery.getGalleryFragment());
        return gallery;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the activity starts another one (background work included). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started by " + activity);
    }

    /** Gallery menu "batch convert" on the opened folder gives the export screen. */
    static ExportActivity batchConvert(Gallery gallery) {
        gallery.getGalleryFragment().onOptionsItemSelected(new RoboMenuItem(R.id.batch_convert));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
    }

    @Test
    public void batchConvertWritesResizedJpegWithExifIntoSubfolder() throws Exception {
        File folder = photos(1, 1200, 800);
        ExportActivity export = batchConvert(openFolder(folder));

        // quality 80 and "max 640px", into the subfolder "converted"
        export.findViewById(R.id.batchQuality).performClick();
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) quality.findViewById(R.id.qualityBar)).setProgress(80);
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        export.findViewById(R.id.fileSize).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("converted");
        export.findViewById(R.id.exportStart).performClick();

        Intent work = awaitStarted(export);
        assertEquals(ExportWorkerActivity.class.getName(), work.getComponent().getClassName());
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, work).setup().get();
        Intent result = awaitStarted(worker);
        assertEquals(Gallery.class.getName(), result.getComponent().getClassName());

        File[] written = new File(folder, "converted").listFiles();
        assertNotNull(written);
        assertEquals(1, written.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(written[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(640, bounds.outWidth);
        assertEquals(426, bounds.outHeight);
        assertEquals("TestCam", new ExifInterface(written[0].getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(80, export.exportPreference.getJPGQuality());
    }
}
