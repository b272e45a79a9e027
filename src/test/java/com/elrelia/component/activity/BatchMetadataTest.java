/*
 * Robolectric tests that drive three metadata jobs through the real activities and then check the
 * results on disk or in the database: a batch rating, label, keywords and location applied to
 * three selected images and written to each image's XMP sidecar; a title edited in QuickView that
 * is stored and shown again; and a .pmx archive of presets imported by tapping it in the grid.
 * Each test first resets the static PhotoDatabase.database. Folders, activities and waits come
 * from the ViewerTests and FileOperationsTest helpers.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.view.LabelViewRound;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.elrelia.component.persistence.PhotoDatabase;
import org.robolectric.fakes.RoboMenuItem;

/** Metadata jobs: 16 (batch metadata of the gallery's selection), 17 (.pmx preset import), 22 (QuickView's keywords). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchMetadataTest {

    /** Types a keyword into the keyword dialog's entry row and taps its add button. */
    private static void addKeyword(ListView list, String keyword) {
        // Row 0 is taken as the entry row. Passing null as convertView asks the adapter to build
        // that row rather than reuse one on screen.
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.keywordNew)).setText(keyword);
        row.findViewById(R.id.keywordAdd).performClick();
    }

    @Test
    public void ratingLabelAndKeywordsOfThreeImagesGoIntoTheirSidecars() throws Exception {
        PhotoDatabase.database = null; // the static outlives a test: open this app's own database
        com.google.android.gms.internal.consent_sdk.p_2.k = null; // the picked place, static too
        File folder = ViewerTests.makeFolder("Batch", 3);
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = FileOperationsTest.waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");
        FileOperationsTest.select(grid, "a.jpg", "b.jpg", "c.jpg");
        // The menu action runs over the three selected entries, and its dialog becomes the latest
        // shown dialog.
        FileOperationsTest.act(grid, R.id.menuBatchRating);

        AlertDialog batch = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) batch.findViewById(R.id.ratingBatch)).setRating(4);
        LabelViewRound label = (LabelViewRound) batch.findViewById(R.id.labelBatch);
        // Index 1 is the label that the sidecars are later expected to hold as "Red".
        label.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper has run the pending layout, the label view must measure exactly its
        // labelSize wide.
        assertEquals(label.labelSize, label.getMeasuredWidth());
        batch.findViewById(R.id.keywordsBatch).performClick();
        AlertDialog keywords = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        addKeyword(keywords.getListView(), "harbour");
        addKeyword(keywords.getListView(), "boats");
        // Confirming hands the keywords back to the batch dialog in the order they were added,
        // which is the order the sidecars must hold.
        keywords.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The place picker (Play services present) answers with the place the user picked.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 12451000;
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        services.applicationInfo.enabled = true;
        shadowOf(gallery.getPackageManager()).installPackage(services);
        batch.findViewById(R.id.xmpChooseLocation).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        // receiveResult replays the request code the picker was started with, so
        // Gallery.onActivityResult takes its place-picker branch. It stores the place in p_2.k and
        // sets the button to the second space-separated word of the place's coordinate text, here
        // "(-33.5,151.25)".
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", -33.5).putExtra("longitude", 151.25));
        assertEquals("(-33.5,151.25)", ((Button) batch.findViewById(R.id.xmpChooseLocation)).getText().toString());
        batch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The batch is written in the background, so the test polls until the done toast appears.
        ViewerTests.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(gallery.getString(R.string.batchRatingDone)));

        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            // A new XmpSidecar is opened for each image, so every value is read back from that
            // image's own file.
            XmpSidecar sidecar = new XmpSidecar(RuntimeEnvironment.getApplication(), new ExtendedFile(RuntimeEnvironment.getApplication(), new File(folder, name)), false);
            assertTrue(sidecar.sidecarFile.exists());
            assertEquals(4, sidecar.getRating());
            assertEquals("Red", sidecar.getLabel());
            assertEquals(Arrays.asList("harbour", "boats"), sidecar.getSubjects());
            assertEquals(-33.5, sidecar.getGpsLocation().latitude, 1e-9);
            assertEquals(151.25, sidecar.getGpsLocation().longitude, 1e-9);
        }
    }

    @Test
    public void titleEditedInQuickViewIsKept() throws Exception {
        PhotoDatabase.database = null;
        File image = new File(ViewerTests.makeFolder("Titles", 2), "b.jpg");
        QuickView view = ViewerTests.openQuickView(image);
        // The xmpKeywords item opens the editor that holds the title field; true means the menu
        // item was handled.
        assertTrue(view.onOptionsItemSelected(new RoboMenuItem(R.id.xmpKeywords)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.xmpTitle)).setText("Evening tide");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the pending main-thread work, so the write has finished before the sidecar
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        XmpSidecar sidecar = new XmpSidecar(RuntimeEnvironment.getApplication(), new ExtendedFile(RuntimeEnvironment.getApplication(), image), true);
        assertEquals("Evening tide", sidecar.getDublinCoreDefault("title"));
        // Opened again, the editor shows the stored title.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.xmpKeywords));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Evening tide", ((EditText) dialog.findViewById(R.id.xmpTitle)).getText().toString());
    }

    @Test
    public void tappingAPmxFileImportsItsPresets() throws Exception {
        PhotoDatabase.database = null;
        File folder = ViewerTests.makeFolder("Presets", 1);
        // A .pmx is written as a zip with one .xmp entry per preset, first Warm and then Faded.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "mine.pmx")))) {
            for (String name : new String[]{"Warm", "Faded"}) {
                zip.putNextEntry(new ZipEntry(name + ".xmp"));
                String head = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><!-- " + name; // "é" spans bytes 1023-1024
                // The head is ASCII, so padding it to 1023 characters also gives 1023 bytes. The
                // check at the end then shows the two-byte "é" survives whole across that
                // boundary.
                zip.write((head + " ".repeat(1023 - head.length()) + "é --></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = FileOperationsTest.waitForNames(gallery, "a.jpg", "mine.pmx");
        // The grid order is not assumed, so the loop searches the adapter's entries for the
        // archive. waitForNames has already seen the file, so the loop stops.
        int position = 0;
        while (!grid.adapter.toEntryArray()[position].file.getName().equals("mine.pmx")) {
            position++;
        }
        // getChildAt(position) matches the adapter position only while the grid shows its first
        // item at the top.
        grid.gridView.performItemClick(grid.gridView.getChildAt(position), position, position);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The preset names are listed as the zip entry names without ".xmp", one per line.
        assertEquals(gallery.getString(R.string.xmpImportMessage).replace("%1", "Warm\nFaded"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "2" is the count of imported presets, one for each entry in the zip.
        assertEquals(gallery.getString(R.string.xmpImported).replace("%1", "2"), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        for (com.elrelia.component.persistence.PreferenceRef preset : PhotoDatabase.getXmpPresets(true)) {
            names.add(preset.name);
        }
        // The presets come back as Faded then Warm, the reverse of the order they were written in
        // the archive.
        assertEquals(Arrays.asList("Faded", "Warm"), names);
        // A raw query reads Warm's stored data to check the multi-byte text directly.
        android.database.Cursor data = PhotoDatabase.database.rawQuery("SELECT data FROM xmp WHERE name = ?", new String[]{"Warm"});
        assertTrue(data.moveToFirst() && data.getString(0).contains("é -->"));
        data.close();
    }
}
