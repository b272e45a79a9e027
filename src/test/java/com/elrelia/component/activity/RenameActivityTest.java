/*
 * Drives the rename screen opened from the export screen and checks the live example it shows and
 * the name a real export then gets. The rename result is handed back to the export screen by hand
 * before the export starts, so the export uses the pattern. A second test calls the static name
 * builder directly to check where the EXIF year placeholders take their year from.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Rename pattern from the export screen: job 42. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenameActivityTest {

    @Test
    public void patternWithCounterShowsExampleAndNamesTheExport() throws Exception {
        // One photo, 300 by 200, in a fresh folder. Its name is checked after the export at the
        // end.
        File folder = ExportTest.photos(1, 300, 200);
        ExportActivity export = ExportTest.batchConvert(ExportTest.openFolder(folder));
        export.findViewById(R.id.exportRename).performClick();
        Intent intent = shadowOf(export).getNextStartedActivity();
        // The rename screen is built from the very intent the export screen started, so it gets
        // every extra that screen put in it.
        renameActivity rename = Robolectric.buildActivity(renameActivity.class, intent).setup().get();

        ((EditText) rename.findViewById(R.id.renameString)).setText("#File_#Number");
        ((EditText) rename.findViewById(R.id.startNumber)).setText("5");
        ((EditText) rename.findViewById(R.id.digitsNumber)).setText("3");
        // With start 5 and 3 digits the counter is zero-padded: the first example gets 005 and the
        // next 006. The example names come from the screen's own sample names, not from the folder
        // being exported.
        assertEquals("First_Example_005.jpg, Second_Example_006.jpg",
                ((TextView) rename.findViewById(R.id.example)).getText().toString());
        rename.findViewById(R.id.saveRenameing).performClick();
        // Hands the rename screen's result code and intent back to the export screen under the
        // request's own intent, as the system would on return.
        shadowOf(export).receiveResult(intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("renamed");
        export.findViewById(R.id.exportStart).performClick();
        // The export worker is built from the intent the export screen started.
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, ExportTest.awaitStarted(export)).setup().get();
        // Waiting for the worker's own next screen means the export has ended before the folder is
        // read.
        ExportTest.awaitStarted(worker); // the gallery on the destination
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The single photo0.jpg comes out as photo0_005.jpg: #File gives the base name and #Number
        // starts at 5, padded to three digits.
        assertEquals("photo0_005.jpg", new File(folder, "renamed").list()[0]);
    }

    // The EXIF year placeholders, four and two digits, come from the photo's EXIF date, not the
    // file's time.
    @Test
    public void exifYearPlaceholdersFollowTheExifDate() throws Exception {
        File photo = new File(ExportTest.photos(1, 60, 40), "photo0.jpg");
        ViewerTests.writeExif(photo, android.media.ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:06 07:08:09");
        // The file's time is set to a year other than the EXIF tag's, so a year taken from the
        // file time would fail the comparison.
        assertTrue(photo.setLastModified(1622505600000L)); // June 2021
        app.filebrowser.ExtendedFile file = new app.filebrowser.ExtendedFile(RuntimeEnvironment.getApplication(), photo);
        // The expected value is the four-digit year, the pattern's literal hyphen, then the same
        // year's last two digits, all from the EXIF tag.
        assertEquals("2019-19", renameActivity.buildFileName(RuntimeEnvironment.getApplication(), file, file,
                "photo0", 0, 1, 1, 1, "#exifYear-#exif2Year"));
    }
}
