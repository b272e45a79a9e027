/*
 * One test that runs a rename pattern from the export screen through to the exported file. The
 * export screen's rename button starts renameActivity, and the result of that activity is handed
 * back by hand. The export is then run, and the test checks the single output file's name.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Rename pattern from the export screen: job 42. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenameActivityTest {

    @Test
    public void patternWithCounterShowsExampleAndNamesTheExport() throws Exception {
        // A folder with one 300 by 200 photo, opened and sent to batch conversion.
        File folder = ExportTest.photos(1, 300, 200);
        ExportActivity export = ExportTest.batchConvert(ExportTest.openFolder(folder));
        export.findViewById(R.id.exportRename).performClick();
        Intent intent = shadowOf(export).getNextStartedActivity();
        // The rename screen is built from the intent the export screen started, so it gets the
        // same extras.
        renameActivity rename = Robolectric.buildActivity(renameActivity.class, intent).setup().get();

        ((EditText) rename.findViewById(R.id.renameString)).setText("#File_#Number");
        ((EditText) rename.findViewById(R.id.startNumber)).setText("5");
        ((EditText) rename.findViewById(R.id.digitsNumber)).setText("3");
        // The preview uses fixed sample names. The counter starts at 5 and is padded to 3 digits,
        // giving 005 and then 006.
        assertEquals("First_Example_005.jpg, Second_Example_006.jpg",
                ((TextView) rename.findViewById(R.id.example)).getText().toString());
        rename.findViewById(R.id.saveRenameing).performClick();
        // Robolectric does not pass results back between activities, so the rename screen's code
        // and data are fed to the export screen here.
        shadowOf(export).receiveResult(intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        ((EditText) export.findViewById(R.id.exportSubFolder)).setText("renamed");
        export.findViewById(R.id.exportStart).performClick();
        // The export start is followed by launching the worker activity from the intent the export
        // screen started.
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, ExportTest.awaitStarted(export)).setup().get();
        ExportTest.awaitStarted(worker); // the gallery on the destination
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The only file in the subfolder is photo0.jpg renamed: #File becomes photo0 and #Number
        // becomes 005.
        assertEquals("photo0_005.jpg", new File(folder, "renamed").list()[0]);
    }
}
