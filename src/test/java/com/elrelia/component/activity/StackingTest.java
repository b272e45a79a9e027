/*
 * Drives batch stacking end to end through the gallery UI under Robolectric. writeImages makes
 * small PNG inputs and openAndSelect picks them in the grid. stack walks the setup screen to the
 * worker and waits for its thread, and combinedInDevelop or the panorama test then follows the
 * worker's next started screen to the written result. The result is read back with the app's
 * decoder and compared with the inputs pixel by pixel and channel by channel, to within one level.
 * Every test needs its own folder name, because writeImages asserts that its folder is newly
 * created.
 */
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
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.exif.ExifFactory;
import com.tssystems.photomate3.R;

import app.filebrowser.ExtendedFile;
import decoder.ImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Stacking from the gallery: select images, set up, run the worker, open the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackingTest {

    /** Writes small PNGs img0.png, img1.png... in a new folder, their pixels shifted by greys[i]. */
    static File writeImages(String name, int[] greys) throws Exception {
        // mkdirs returns false when the folder already exists, so a reused name fails here. This
        // keeps each folder free of leftover files, which combinedInDevelop counts as inputs.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        assertTrue(dir.mkdirs());
        for (int i = 0; i < greys.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 8; x++) {
                    // The & 0xff wraps sums past 255, so the same pixel can be bright in one image
                    // and dark in another. With greys 200, x = 7 and y = 5, 200 + 70 + 25 = 295
                    // wraps to 39, while greys 10 gives 105. That is why the checks sort the
                    // inputs instead of assuming an order.
                    int v = (greys[i] + x * 10 + y * 5) & 0xff;
                    // Green is the same ramp offset by 40 (also wrapped) and blue is its inverse,
                    // so the three channels differ and a mode that mixed channels would show.
                    bitmap.setPixel(x, y, Color.rgb(v, (v + 40) & 0xff, 255 - v));
                }
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + i + ".png"))) {
                // PNG is lossless, so the decoded inputs hold exactly these values.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        }
        return dir;
    }

    static void idle() {
        // Runs every task already queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens dir in the gallery and selects its files as a user does (long press, then taps). */
    static GalleryFragment openAndSelect(File dir, int count) throws Exception {
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.openFolder(dir.getPath());
        GalleryFragment fragment = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), until the adapter lists at least count
        // entries.
        for (int i = 0; i < 100; i++) {
            idle();
            fragment = gallery.getGalleryFragment();
            if (fragment != null && fragment.adapter != null && fragment.adapter.getCount() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(fragment);
        View root = gallery.getWindow().getDecorView();
        // Measuring and laying out the window at a phone size makes the grid create its cells;
        // without it getChildAt returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        GridView grid = fragment.gridView;
        for (int i = 0; i < count; i++) {
            View cell = grid.getChildAt(i);
            if (i == 0) {
                // The first cell is long-pressed to start selection, and the one-image test then
                // reads fragment.actionMode. The later cells join the selection by taps, with both
                // position and id set to i.
                grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
            } else {
                grid.performItemClick(cell, i, i);
            }
        }
        return fragment;
    }

    /** The next screen the app started (the system's permission requests skipped). */
    static Intent nextScreen(Activity activity) {
        // Intents are consumed from the shadow's queue in order. Those without a component or from
        // another package are dropped, and null is returned once the queue is empty.
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
        }
        return next;
    }

    /** Decodes a file with the app's decoder, 8 bits a channel, as the stacking worker reads. */
    static Bitmap decode(BaseActivity activity, String path) {
        ExtendedFile file = new ExtendedFile(activity, path);
        assertTrue(file.exists());
        // Builds the decoder's raw settings from the EXIF read from the file, then decodes; a null
        // result fails the test.
        BitmapData data = ImageDecoder.decode(file,
                ImageDecoder.createRawInfo(activity, ExifFactory.readFromFile(activity, file, false), 6, 0, false));
        assertNotNull(data);
        return data.getBitmap();
    }

    /**
     * Stacks the images of dir from the gallery with the setup screen's mode (and output format)
     * and runs the worker to its end; returns the worker, whose next started screen is the result.
     */
    static StackingWorkerActivity stack(File dir, int count, int mode, int format) throws Exception {
        GalleryFragment fragment = openAndSelect(dir, count);
        // Opens the setup screen through the action-mode menu item, as a tap on it would.
        fragment.onActionItemClicked(new RoboMenuItem(R.id.menuBatchStacking));
        Intent setupIntent = nextScreen(fragment.getActivity());
        assertEquals(StackingSetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views exist before
        // the spinners are set.
        StackingSetupActivity setup = Robolectric.buildActivity(StackingSetupActivity.class, setupIntent).setup().get();
        ((Spinner) setup.findViewById(R.id.batchStackingMode)).setSelection(mode);
        ((Spinner) setup.findViewById(R.id.format)).setSelection(format);
        setup.findViewById(R.id.stackingSetupStart).performClick();
        Intent workerIntent = nextScreen(setup);
        assertEquals(StackingWorkerActivity.class.getName(), workerIntent.getComponent().getClassName());
        // The setup screen must finish once it has started the worker.
        assertTrue(setup.isFinishing());

        StackingWorkerActivity worker = Robolectric.buildActivity(StackingWorkerActivity.class, workerIntent).setup().get();
        // join returns after 20 s even if the thread is still running. The idle then runs what is
        // queued on the main looper before the caller looks for the next started screen.
        worker.thread.join(20000);
        idle();
        return worker;
    }

    /** The input images of dir and, last, the image the worker opened in Develop. */
    static Bitmap[] combinedInDevelop(File dir, int mode) throws Exception {
        // Every file in the folder is an input, since the folder is fresh; the selection takes the
        // first count cells.
        int count = dir.list().length;
        StackingWorkerActivity worker = stack(dir, count, mode, 0);
        Intent develop = nextScreen(worker);
        assertEquals(Develop.class.getName(), develop.getComponent().getClassName());
        assertTrue(worker.isFinishing());
        Bitmap[] images = new Bitmap[count + 1];
        for (int i = 0; i < count; i++) {
            images[i] = decode(worker, new File(dir, "img" + i + ".png").getPath());
        }
        // The fileName extra of the Develop intent names the written result, which must keep the 8
        // x 6 size of the inputs.
        images[count] = decode(worker, develop.getStringExtra("fileName"));
        assertEquals(images[0].getWidth(), images[count].getWidth());
        assertEquals(images[0].getHeight(), images[count].getHeight());
        return images;
    }

    /** The three values of channel shift at x, y in the inputs, sorted, then the result's value. */
    static int[] channel(Bitmap[] images, int x, int y, int shift) {
        // Assumes exactly three inputs plus the result at index 3, as combinedInDevelop returns
        // for three images.
        int[] v = new int[4];
        for (int i = 0; i < 4; i++) {
            v[i] = (images[i].getPixel(x, y) >> shift) & 0xff;
        }
        // Only the inputs are sorted, so v[1] is their median and v[3] stays the result. The shift
        // picks blue at 0, green at 8 and red at 16.
        Arrays.sort(v, 0, 3);
        return v;
    }

    @Test
    public void medianStackWritesTheMedianAndOpensItInDevelop() throws Exception {
        // Mode position 2 is checked as the median: the result must equal the middle input value
        // within one level, for every pixel and all three channels.
        Bitmap[] images = combinedInDevelop(writeImages("median", new int[] {10, 200, 90}), 2);
        for (int y = 0; y < images[3].getHeight(); y++) {
            for (int x = 0; x < images[3].getWidth(); x++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int[] v = channel(images, x, y, shift);
                    assertEquals(v[1], v[3], 1);
                }
            }
        }
    }

    @Test
    public void combiningAndHdrModesWriteTheirMergeAndOpenItInDevelop() throws Exception {
        // average (a combine mode): the per-pixel mean
        Bitmap[] images = combinedInDevelop(writeImages("average", new int[] {10, 200, 90}), 1);
        for (int y = 0; y < images[3].getHeight(); y++) {
            for (int x = 0; x < images[3].getWidth(); x++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int[] v = channel(images, x, y, shift);
                    // Mode position 1 is checked as the mean. For example, values 10, 95 and 200
                    // give 101.67, so 101 or 102 passes with the delta of 1.
                    assertEquals((v[0] + v[1] + v[2]) / 3.0, v[3], 1);
                }
            }
        }
        // HDR: a merge within the range of the exposures
        images = combinedInDevelop(writeImages("hdr", new int[] {0, 60, 120}), 6);
        for (int y = 0; y < images[3].getHeight(); y++) {
            for (int x = 0; x < images[3].getWidth(); x++) {
                int[] v = channel(images, x, y, 8);
                // Mode position 6: the greys are 60 apart, and only green is checked. It must lie
                // between the darkest and the brightest exposure, with one level of slack.
                assertTrue(v[0] - 1 <= v[3] && v[3] <= v[2] + 1);
            }
        }
    }

    @Test
    public void maximumMinimumAndAddOfTwoImagesArePerPixel() throws Exception {
        int[] greys = {10, 200};
        // Positions 3, 4 and 5 run on two inputs, with the result at index 2. It must be the
        // larger value, the smaller value, or the sum clipped at 255 (200 and 95 give 255, not
        // 295).
        for (int mode = 3; mode <= 5; mode++) {
            Bitmap[] images = combinedInDevelop(writeImages("mode" + mode, greys), mode);
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 8; x++) {
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int a = (images[0].getPixel(x, y) >> shift) & 0xff, b = (images[1].getPixel(x, y) >> shift) & 0xff;
                        int expected = mode == 3 ? Math.max(a, b) : mode == 4 ? Math.min(a, b) : Math.min(255, a + b);
                        assertEquals("mode " + mode + " at " + x + "," + y, expected, (images[2].getPixel(x, y) >> shift) & 0xff, 1);
                    }
                }
            }
        }
    }

    @Test
    public void panoramaIsSavedBesideTheImagesInTheChosenFormatAndOpensInQuickView() throws Exception {
        File dir = writeImages("panorama", new int[] {10, 200, 90});
        // Mode 0 with format 3; here the worker opens QuickView rather than Develop.
        StackingWorkerActivity worker = stack(dir, 3, 0, 3);
        Intent quickView = nextScreen(worker);
        assertEquals(QuickView.class.getName(), quickView.getComponent().getClassName());
        File result = new File(quickView.getStringExtra("fileName"));
        // The result is written into the input folder, named after the first input with a suffix
        // and the .png extension.
        assertEquals(dir, result.getParentFile());
        assertTrue(result.getName().startsWith("img0-") && result.getName().endsWith(".png"));
        Bitmap panorama = decode(worker, result.getPath());
        assertEquals(6, panorama.getHeight());
        // The stitched image keeps the 6-pixel height and must be wider than one 8-pixel input.
        assertTrue(panorama.getWidth() > 8);
        assertTrue(worker.isFinishing());
    }

    @Test
    public void stackingIsOfferedOnlyForTwoOrMoreImages() throws Exception {
        // Two images are written, but only the first is selected.
        GalleryFragment fragment = openAndSelect(writeImages("one", new int[] {10, 200}), 1);
        android.view.Menu menu = fragment.actionMode.getMenu();
        assertTrue(!menu.findItem(R.id.menuBatchStacking).isVisible());
        // Tapping the second cell adds it to the selection, and the stacking item becomes visible
        // on the same menu.
        fragment.gridView.performItemClick(fragment.gridView.getChildAt(1), 1, 1);
        assertTrue(menu.findItem(R.id.menuBatchStacking).isVisible());
    }
}
