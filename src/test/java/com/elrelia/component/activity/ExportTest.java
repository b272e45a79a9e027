/*
 * Drives batch convert from start to finish under Robolectric with native graphics. photos()
 * writes JPEG fixtures with EXIF into a folder, openFolder() starts the app on that folder, and
 * batchConvert() turns the gallery's menu item into a running export screen. Each test sets
 * options on that screen, then awaitStarted() collects the worker activity and afterwards the
 * gallery the worker starts when done. The written files are read back to check size, format,
 * pixels, EXIF and sidecars. Licence state lives in statics (the store's test purchases and
 * Gallery2.licensed), so restoreFullVersion() sets it and the @After method clears it. Any test
 * that does not restore it runs in the free tier.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.decoder.v2.DecoderInfo;
import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.persistence.WatermarkPreference;
import com.tssystems.photomate3.R;

import org.junit.After;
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
import java.util.Arrays;
import java.util.Collections;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.android.billingclient.api.Purchase;
import decoder.ImageDecoder;
import store.StoreClient;

/** Export (batch convert) from the gallery: job 41. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * Runs after every test because the test purchases and the licensed flag are statics. Left
     * set, they would carry the full version into the next test.
     */
    @After
    public void noPurchases() {
        StoreClient.setTestPurchases(null);
        Gallery2.licensed = false;
    }

    /** Unlocks the full version the way LicenceTest does: an owned purchase, restored from the store. */
    static void restoreFullVersion() {
        // The owned "full_version" purchase must be registered before the purchase options open,
        // so that restoring finds it. The assertion then proves the app counts as licensed.
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        LicenceTest.openPurchaseOptions();
        LicenceTest.choose(2);
        assertTrue(Gallery2.isFullVersion(RuntimeEnvironment.getApplication()));
    }

    /** The folder "photos" with photo0.jpg ... (width x height, red with a dark grey left quarter, camera "TestCam" in EXIF). */
    static File photos(int count, int width, int height) throws Exception {
        // Fixtures live under the app's external files dir, which Robolectric backs with a
        // temporary folder.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photos");
        // mkdirs() returns false when the folder already exists, so the second check keeps
        // repeated calls from failing.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The green channel steps by 40 per photo: photo0 is (200, 0, 60) and photo1 is (200,
            // 40, 60). The photos differ while red stays at 200, the value the pixel checks
            // expect.
            bitmap.eraseColor(Color.rgb(200, 40 * i, 60));
            // a dark left quarter: a photo of one colour is taken for invalid data by the TIFF decoder
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            // The clip limits drawColor to the first quarter. For a 300-wide photo, x 0 to 74
            // turns dark grey, so x 150 stays red and x 10 is grey.
            canvas.clipRect(0, 0, width / 4, height);
            canvas.drawColor(Color.DKGRAY);
            File jpg = new File(folder, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out));
            }
            // EXIF is written after compressing because compress() produces a JPEG without these
            // tags. The make "TestCam" is what the EXIF-copy checks look for in the output.
            ViewerTests.writeExif(jpg, ExifInterface.TAG_MAKE, "TestCam",
                    ExifInterface.TAG_MODEL, "Model 1");
        }
        return folder;
    }

    /** Starts the app, opens folder in the gallery and returns the gallery. */
    static Gallery openFolder(File folder) {
        PhotoDatabase.database = null; // the static outlives a test: open this app's own database
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.navigateTo(folder.getPath(), null);
        // Navigation loads in the background and posts its results back. Idling runs those posts
        // so the fragment exists for the assertion.
        idle();
        assertNotNull(gallery.getGalleryFragment());
        // Without this, the getNextStartedActivity call in batchConvert would return that request
        // instead of the export screen.
        shadowOf(gallery).clearNextStartedActivities(); // the gallery's own storage request
        return gallery;
    }

    /**
     * Runs every task already due on the main looper. Background threads are not waited for, which
     * is why the polling helpers sleep between calls.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the activity starts another one (background work included). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Polls up to 600 times with 50 ms sleeps, about 30 seconds. Each round idles first,
        // because export work finishes on a background thread and starts the next activity from
        // the main looper.
        for (int i = 0; i < 600; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // Reaching this point means no start was seen in any round, so the test fails here instead
        // of getting null.
        throw new AssertionError("nothing started by " + activity);
    }

    /** Waits for the folder picker's (new) list of folders. */
    static ListView awaitList(PickFolder picker) throws InterruptedException {
        // The adapter object itself is the change signal: the picker swaps it when a new listing
        // arrives, so the current one is remembered first.
        ListView list = picker.findViewById(R.id.folders);
        Object shown = list.getAdapter();
        // Waits at most 200 rounds of 20 ms, about 4 seconds. On timeout it returns the list
        // unchanged without failing, leaving the caller's count assertion to catch it.
        for (int i = 0; i < 200 && list.getAdapter() == shown; i++) {
            Thread.sleep(20);
            idle();
        }
        return list;
    }

    /** Gallery menu "batch convert" on the opened folder gives the export screen. */
    static ExportActivity batchConvert(Gallery gallery) {
        // The item goes to the fragment directly, so a folder must already be shown, which
        // openFolder ensures.
        gallery.getGalleryFragment().onOptionsItemSelected(new RoboMenuItem(R.id.batch_convert));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), intent.getComponent().getClassName());
        // The export screen is built from the gallery's own intent so it gets the same extras;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
    }

    /**
     * Worked case: a 1200 x 800 photo at "max 640px" gives width 640 and height 800 * 640 / 1200 =
     * 426.67, cut to 426. That makes 272,640 pixels, below the thumbnail threshold.
     */
    @Test
    public void batchConvertWritesResizedJpegWithExifIntoPickedFolder() throws Exception {
        File folder = photos(1, 1200, 800);
        // Created before the picker opens, so the photos' folder holds exactly the one subfolder
        // the picker is expected to list.
        assertTrue(new File(folder, "converted").mkdir());
        ExportActivity export = batchConvert(openFolder(folder));

        // quality 80, "max 640px", into the folder "converted" picked as destination
        export.findViewById(R.id.batchQuality).performClick();
        // The seek bar belongs to the dialog the quality button just opened, which is the latest
        // dialog shown.
        AlertDialog quality = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) quality.findViewById(R.id.qualityBar)).setProgress(80);
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the size dialog is opened, so
        // getLatestDialog returns the size dialog next.
        idle();
        export.findViewById(R.id.fileSize).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ((RadioButton) export.findViewById(R.id.destFolderTemplateRadio)).setChecked(true);
        export.findViewById(R.id.destFolderPick).performClick();
        Intent pick = shadowOf(export).getNextStartedActivity();
        PickFolder picker = Robolectric.buildActivity(PickFolder.class, pick).setup().get();
        ListView folders = awaitList(picker);
        assertEquals(1, folders.getCount()); // the photos' folder holds just "converted"
        // Tapping "converted" enters it. It has no subfolders, so its new listing is empty, which
        // the next line waits for and checks.
        folders.performItemClick(null, 0, 0);
        assertEquals(0, awaitList(picker).getCount());
        picker.findViewById(R.id.pickFolderSelect).performClick();
        // The picker was built on its own, so its result is handed back to the export screen by
        // hand, as the system would otherwise do.
        shadowOf(export).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((CheckBox) export.findViewById(R.id.exportCopyExif)).setChecked(true);
        export.findViewById(R.id.exportStart).performClick();

        // Start launches a separate worker activity. Building that activity from the intent is
        // what runs the export, and when the export finishes the worker starts the gallery.
        Intent work = awaitStarted(export);
        assertEquals(ExportWorkerActivity.class.getName(), work.getComponent().getClassName());
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, work).setup().get();
        Intent result = awaitStarted(worker);
        assertEquals(Gallery.class.getName(), result.getComponent().getClassName());

        // Exactly one file means the single photo went into the picked folder and nothing else was
        // written there.
        File[] written = new File(folder, "converted").listFiles();
        assertNotNull(written);
        assertEquals(1, written.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so width, height and MIME type come back without decoding
        // pixels.
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = java.nio.file.Files.readAllBytes(written[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(640, bounds.outWidth);
        assertEquals(426, bounds.outHeight);
        assertEquals("TestCam", new ExifInterface(written[0].getPath()).getAttribute(ExifInterface.TAG_MAKE));
        // small exports (under 750,000 pixels as written) carry no EXIF thumbnail
        assertFalse(new ExifInterface(written[0].getPath()).hasThumbnail());
        // The quality chosen in the dialog reaches the worker through its intent, as the worker's
        // export preference shows.
        assertEquals(80, worker.exportPreference.getJPGQuality());
    }

    @Test
    public void batchConvertOfASelectionOfTwoIsRefusedInTheFreeTier() throws Exception {
        // Two selected photos in the free tier: the worker receives both files, shows the
        // full-version toast and writes nothing.
        File folder = photos(2, 300, 200);
        Gallery gallery = openFolder(folder);
        GalleryFragment fragment = gallery.getGalleryFragment();
        // The adapter fills in the background, so this waits up to 100 rounds of 50 ms for both
        // entries before selecting them.
        for (int i = 0; i < 100 && (fragment.adapter == null || fragment.adapter.toEntryArray().length < 2); i++) {
            Thread.sleep(50);
            idle();
        }
        for (app.gallery.ImageSlot entry : fragment.adapter.toEntryArray()) {
            entry.selected = true;
        }
        // The selection goes through the action mode's item, and the intent it starts carries the
        // "clipboard" extra checked below.
        fragment.onActionItemClicked(new RoboMenuItem(R.id.menuBatchConvertSelection));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("clipboard", false));
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("converted");
        export.findViewById(R.id.exportStart).performClick();

        // No awaitStarted on the worker here: the refusal comes before any export work, so one
        // idle run is enough for the toast.
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, awaitStarted(export)).setup().get();
        idle();
        assertEquals(worker.getString(R.string.fullVersionRequired), ShadowToast.getTextOfLatestToast());
        assertEquals(2, worker.fileList.size());
        // list() returns null for a missing folder, so this line also needs the subfolder to exist
        // while holding no files.
        assertEquals(0, new File(folder, "converted").list().length);
    }

    @Test
    public void savingAnExportPresetNeedsTheFullVersion() throws Exception {
        ExportActivity export = batchConvert(openFolder(photos(1, 300, 200)));
        int presets = export.presets.length;
        // The latest dialog is remembered before the click. Getting the same one back afterwards
        // shows the save button opened no name dialog.
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        export.findViewById(R.id.exportSavePreset).performClick();
        assertEquals(export.getString(R.string.fullVersionRequired), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ShadowAlertDialog.getLatestDialog());
        // Comparing the stored count with the screen's list at start shows that no preset was
        // written.
        assertEquals(presets, export.database.getExportPreferences().length);
    }

    /** Batch converts the folder in the given format (spinner position) with the given watermark
     * (spinner position, 0 none) into its subfolder and returns the one file written there. */
    static File convert(Gallery gallery, File folder, int format, int watermark, String subFolder) throws Exception {
        // Each call consumes the gallery's next started activity, so one gallery can serve several
        // conversions in a row.
        ExportActivity export = batchConvert(gallery);
        ((Spinner) export.findViewById(R.id.format)).setSelection(format);
        ((Spinner) export.findViewById(R.id.exportWatermark)).setSelection(watermark);
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText(subFolder);
        export.findViewById(R.id.exportStart).performClick();
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, awaitStarted(export)).setup().get();
        // Waits for the worker to finish and start the gallery; that intent is not checked here.
        awaitStarted(worker);
        // Each conversion uses its own subfolder, so the one-file check holds even when the same
        // photo is converted twice.
        File[] written = new File(folder, subFolder).listFiles();
        assertNotNull(written);
        assertEquals(1, written.length);
        return written[0];
    }

    static Bitmap decode(File file) throws Exception {
        // Returns null if the bytes are not an image, which the callers' getWidth then turns into
        // a failure.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void pngExportWritesAPng() throws Exception {
        File folder = photos(1, 300, 200);
        // Spinner position 3 is PNG, which is lossless. The size stays 300 x 200, and (150, 100),
        // right of the grey quarter, keeps red 200 within 3.
        File png = convert(openFolder(folder), folder, 3, 0, "png");
        assertEquals("photo0-Edit.png", png.getName()); // the default renaming "#File-Edit"
        Bitmap bitmap = decode(png);
        assertEquals(300, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        assertEquals(200, Color.red(bitmap.getPixel(150, 100)), 3);
    }

    @Test
    public void tiffExportWritesATiffTheAppDecodes() throws Exception {
        File folder = photos(1, 300, 200);
        // Position 1 is TIFF, and it is read back through the app's own decoder rather than
        // BitmapFactory.
        File tiff = convert(openFolder(folder), folder, 1, 0, "tiff");
        assertEquals("photo0-Edit.tiff", tiff.getName());
        DecoderInfo info = new DecoderInfo(RuntimeEnvironment.getApplication());
        // Thumbnail decoding is off, so the size and pixels checked come from the image itself.
        info.decodeThumb = false;
        info.preferedSize = -1;
        BitmapData decoded = ImageDecoder.decode(ExtendedFile.fromPath(RuntimeEnvironment.getApplication(), tiff.getPath()), info);
        assertNotNull(decoded);
        assertEquals(300, decoded.getWidth());
        assertEquals(200, decoded.getHeight());
        assertEquals(200, Color.red(decoded.getBitmap().getPixel(150, 100)), 3);
        // x 10 lies in the dark grey quarter, the contrast the fixture adds so the TIFF decoder
        // accepts the image.
        assertEquals(Color.red(Color.DKGRAY), Color.red(decoded.getBitmap().getPixel(10, 100)), 3);
    }

    @Test
    public void textWatermarkIsDrawnIntoTheExport() throws Exception {
        File folder = photos(1, 400, 300);
        Gallery gallery = openFolder(folder);
        // a text watermark as the watermark settings store it: mode 1 (text), white, bottom left
        new WatermarkPreference(new PhotoDatabase(gallery), "Signature", "{\"mode\":1,\"text\":\"PM\",\"width\":40,\"height\":40}").save();
        // The mark saved above becomes the watermark spinner's position 1, after "none" at 0. The
        // photo is converted without it and then with it, so pixel differences come only from the
        // mark.
        Bitmap plain = decode(convert(gallery, folder, 3, 0, "plain"));
        Bitmap marked = decode(convert(gallery, folder, 3, 1, "marked"));
        int changed = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                if (plain.getPixel(x, y) != marked.getPixel(x, y)) {
                    changed++;
                    // Every changed pixel must lie in the bottom-left quarter of the 400 x 300
                    // image: x below 200 and y from 150 on.
                    assertTrue("outside the mark at " + x + "," + y, x < 200 && y >= 150);
                }
            }
        }
        // More than 500 changed pixels shows text was actually drawn, not just a few stray
        // differences.
        assertTrue("changed " + changed, changed > 500);
    }

    @Test
    public void licensedBatchConvertOfTwoWritesBothResizedRenamedWithExif() throws Exception {
        // Licensed first, so this batch of two is not refused as it is in the free-tier test.
        restoreFullVersion();
        File folder = photos(2, 1200, 800);
        ExportActivity export = batchConvert(openFolder(folder));
        export.findViewById(R.id.fileSize).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0); // max 640px
        export.findViewById(R.id.exportRename).performClick();
        Intent renaming = shadowOf(export).getNextStartedActivity();
        // Like the folder picker, the rename screen is built from the export screen's intent, and
        // its result is delivered back by hand.
        renameActivity rename = Robolectric.buildActivity(renameActivity.class, renaming).setup().get();
        ((EditText) rename.findViewById(R.id.renameString)).setText("Trip_#Number");
        ((EditText) rename.findViewById(R.id.digitsNumber)).setText("2");
        // "Trip_#Number" with 2 digits gives Trip_01 and Trip_02. The JPEG output keeps the .jpg
        // extension.
        rename.findViewById(R.id.saveRenameing).performClick();
        shadowOf(export).receiveResult(renaming, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        ((CheckBox) export.findViewById(R.id.exportCopyExif)).setChecked(true);
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("web");
        export.findViewById(R.id.exportStart).performClick();

        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, awaitStarted(export)).setup().get();
        Intent result = awaitStarted(worker);
        assertEquals(Gallery.class.getName(), result.getComponent().getClassName());
        String[] names = new File(folder, "web").list();
        // File.list() has no defined order, so the names are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[Trip_01.jpg, Trip_02.jpg]", Arrays.toString(names));
        for (String name : names) {
            File jpg = new File(folder, "web/" + name);
            Bitmap bitmap = decode(jpg);
            assertEquals(640, bitmap.getWidth());
            assertEquals(426, bitmap.getHeight());
            assertEquals("TestCam", new ExifInterface(jpg.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        }
    }

    @Test
    public void aSavedExportPresetComesBackInTheList() throws Exception {
        // Saving presets needs the full version, as the free-tier preset test shows, so it is
        // restored first.
        restoreFullVersion();
        File folder = photos(1, 300, 200);
        ExportActivity export = batchConvert(openFolder(folder));
        // Counted before saving; the next screen must list exactly one more.
        int presets = export.presets.length;
        ((Spinner) export.findViewById(R.id.format)).setSelection(3); // PNG
        export.findViewById(R.id.exportSavePreset).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Lossless");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the save finish before the app is started again.
        idle();

        // the next export screen lists it; picking it shows its settings
        ExportActivity next = batchConvert(openFolder(folder));
        ListView list = next.findViewById(R.id.exportPresets);
        assertEquals(presets + 1, list.getCount());
        int saved = 0;
        // Stored order is not assumed, so the saved preset is searched for by name. If it were
        // missing, the index would run past the array and the test would fail with an exception.
        while (!"Lossless".equals(next.presets[saved].getName())) {
            saved++;
        }
        list.performItemClick(null, saved, saved);
        // Position 3 (PNG) coming back shows that picking the preset applies its format.
        assertEquals(3, ((Spinner) next.findViewById(R.id.format)).getSelectedItemPosition());
    }

    @Test
    public void fullEditsAreBlockedForTheFreeTierUntilResetForTheExport() throws Exception {
        File folder = photos(1, 300, 200);
        Context app = RuntimeEnvironment.getApplication();
        ExtendedFile photo = ExtendedFile.fromPath(app, new File(folder, "photo0.jpg").getPath());
        // The sidecar is written before the gallery opens, so the export sees the dehaze edit when
        // it applies XMP.
        XmpSidecar edits = new XmpSidecar(app, photo, false);
        edits.setIntegerValue(1, 40, "crs:Dehaze"); // dehaze needs the full version
        assertTrue(edits.save());
        ExportActivity export = batchConvert(openFolder(folder));
        ((CheckBox) export.findViewById(R.id.exportApplyXmp)).setChecked(true);
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("out");
        export.findViewById(R.id.exportStart).performClick();

        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, awaitStarted(export)).setup().get();
        // One idle run shows the blocking dialog; no export has started yet.
        idle();
        AlertDialog blocked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(worker.getString(R.string.fullEditsBlockedTitle), shadowOf(blocked).getTitle().toString());
        // The message lists each blocked edit as "- " followed by its name; here there is only
        // dehaze.
        assertEquals(worker.getString(R.string.fullEditsBlockedInfo, "- " + worker.getString(R.string.fullEditDehaze)),
                shadowOf(blocked).getMessage().toString());
        assertEquals(worker.getString(R.string.purchase), blocked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Nothing is written while the dialog waits for an answer.
        assertEquals(0, new File(folder, "out").list().length);

        // "reset and continue" exports without the full edits; the photo keeps them
        blocked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // After the neutral button, the worker goes on and returns to the gallery with the edited
        // export written.
        assertEquals(Gallery.class.getName(), awaitStarted(worker).getComponent().getClassName());
        assertEquals("[photo0-Edit.jpg]", Arrays.toString(new File(folder, "out").list()));
        // The sidecar still holds 40, so the reset applied only to the exported copy.
        assertEquals(40, new XmpSidecar(app, photo, false).getDehaze());
    }

    @Test
    public void copyExifAndXmpCarriesTheRatingBesideAPngExport() throws Exception {
        File folder = photos(1, 300, 200);
        Context app = RuntimeEnvironment.getApplication();
        XmpSidecar rated = new XmpSidecar(app, ExtendedFile.fromPath(app, new File(folder, "photo0.jpg").getPath()), false);
        rated.setStringValue("xmp:Rating", 3, "4");
        assertTrue(rated.save());
        ExportActivity export = batchConvert(openFolder(folder));
        ((Spinner) export.findViewById(R.id.format)).setSelection(3);
        ((CheckBox) export.findViewById(R.id.exportCopyExif)).setChecked(true);
        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("out");
        export.findViewById(R.id.exportStart).performClick();
        // The inner awaitStarted yields the worker intent; the outer one waits until the worker
        // returns to the gallery.
        awaitStarted(Robolectric.buildActivity(ExportWorkerActivity.class, awaitStarted(export)).setup().get());
        File png = new File(folder, "out/photo0-Edit.png");
        // The sidecar is named after the PNG and sits beside it; reading it as the PNG's sidecar
        // gives back rating 4.
        assertTrue(new File(folder, "out/photo0-Edit.xmp").isFile());
        assertEquals(4, new XmpSidecar(app, ExtendedFile.fromPath(app, png.getPath()), false).getRating());
        // Every entry of the external files dir is checked, since the "~pm" prefix is the one this
        // test expects for temporary files there.
        for (String left : app.getExternalFilesDir(null).list()) {
            assertFalse(left, left.startsWith("~pm")); // no temp file (nor its sidecar) stays behind
        }
    }
}
