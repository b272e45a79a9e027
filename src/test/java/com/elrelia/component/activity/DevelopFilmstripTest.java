/*
 * Exercises Develop's filmstrip on a three-image folder, and the store review prompt on repeated
 * openings. One helper reads a file's stored exposure through a fresh XmpSidecar, and another
 * drains Develop's queue of started activities looking for one target class. The multi-select test
 * drives the strip's listeners directly and waits on the toolbar's progress title before checking
 * the other files' sidecars. It then hands the selection to send-to-PC and to batch export. The
 * review test seeds the shared open counter so that only three openings are needed.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AbsListView;

import app.core.ClipboardManager2;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.view.ButtonSeekBar;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Develop's filmstrip with three images: multi-select and what it is handed to; the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class DevelopFilmstripTest {

    static float exposure(Develop develop, File jpeg) {
        // A new sidecar reads the file's stored settings, so the result shows what was written to
        // disk, not Develop's in-memory copy; getAmount is the exposure in stops.
        return new XmpSidecar(develop, new ExtendedFile(develop, jpeg.getPath()), false).getAmount();
    }

    /** The next started activity of the given class (Develop's own start from the gallery comes first). */
    static Intent started(Develop develop, Class<?> target) {
        // Consumes started intents in order and discards those that don't match, so a later call
        // for another class cannot see them; returns null once the queue is empty.
        Intent next;
        while ((next = shadowOf(develop).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        return null;
    }

    // Job 36: a long press on the shown image starts multi-select, taps add the other two; an
    // exposure drag is written into their sidecars, and send to PC and batch export get all three.
    @Test
    public void multiSelectSyncsExposureAndHandsTheFilesOn() throws Exception {
        File folder = ViewerTests.makeFolder("film", 3);
        File[] jpegs = {new File(folder, "a.jpg"), new File(folder, "b.jpg"), new File(folder, "c.jpg")};
        Develop develop = DevelopTest.openInDevelop(jpegs[0]);
        // The strip's selection fills in the background, and the clicks below need all three
        // entries present.
        DevelopTest.waitFor(() -> develop.selection.getCount() == 3);
        AbsListView strip = develop.thumbnailStrip;
        // Calling the long-click listener directly enters multi-select at position 0 without a
        // real press; the item clicks at positions 1 and 2 then add the other two files.
        strip.getOnItemLongClickListener().onItemLongClick(strip, null, 0, 0);
        strip.performItemClick(null, 1, 1);
        strip.performItemClick(null, 2, 2);

        ButtonSeekBar exposure = (ButtonSeekBar) develop.findViewById(R.id.developExposure);
        // 600 on a bar centred at 500, in hundredths of a stop, is +1.00, the value expected in
        // the other two sidecars.
        DevelopTest.drag(exposure, 600);
        // the progress title ends at the third image of three
        String done = develop.getString(R.string.multiSelectApplying).replace("%1", "3").replace("%2", "3");
        DevelopTest.waitFor(() -> done.equals("" + develop.toolbar.getTitle()));
        assertEquals(1.0f, exposure(develop, jpegs[1]), 0.001f);
        assertEquals(1.0f, exposure(develop, jpegs[2]), 0.001f);
        // the shown image stays the filmstrip's current one (a later sync must skip it)
        assertEquals(0, develop.selection.current);

        // The expected lists follow filmstrip order, with the shown image first.
        List<String> paths = Arrays.asList(jpegs[0].getPath(), jpegs[1].getPath(), jpegs[2].getPath());
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.menuSendToPc));
        assertEquals(paths, started(develop, SendToPcActivity.class).getStringArrayListExtra("files"));

        develop.onOptionsItemSelected(new RoboMenuItem(R.id.batch_convert));
        Intent export = started(develop, ExportActivity.class);
        // The files travel through the clipboard flag. Building ExportActivity lets
        // ClipboardManager2 read back what Develop put there, compared by string form.
        assertTrue(export.getBooleanExtra("clipboard", false));
        List<String> clipboard = new ArrayList<>();
        for (Object file : new ClipboardManager2(Robolectric.buildActivity(ExportActivity.class, export).setup().get()).getClipboardItems()) {
            clipboard.add(file.toString());
        }
        assertEquals(paths, clipboard);
    }

    // Job 40: the fifth opening of Develop asks for Play's review screen, once.
    @Test
    public void reviewIsRequestedOnceAtTheFifthOpening() throws Exception {
        // Seeding 3 makes the next opening the fourth; commit writes synchronously, so Develop
        // reads the seeded value.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt("developOpenCount", 3).commit();
        Develop fourth = DevelopTest.openInDevelop(DevelopTest.makeJpeg());
        assertNull(started(fourth, PlayCoreDialogWrapperActivity.class));
        // Reusing the fourth opening's intent opens the same file again without the gallery and
        // brings the count to five, which must start the review dialog activity.
        Develop fifth = Robolectric.buildActivity(Develop.class, fourth.getIntent()).setup().get();
        assertNotNull(started(fifth, PlayCoreDialogWrapperActivity.class));
        // A sixth opening must not ask again.
        Develop sixth = Robolectric.buildActivity(Develop.class, fourth.getIntent()).setup().get();
        assertNull(started(sixth, PlayCoreDialogWrapperActivity.class));
    }
}
