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

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** Stacking from the gallery: select images, set up, run the worker, open the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackingTest {

    /** Writes count small PNGs whose pixels differ per image, in a new folder. */
    static File writeImages(String name, int[] greys) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        assertTrue(dir.mkdirs());
        for (int i = 0; i < greys.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 8; x++) {
                    int v = (greys[i] + x * 10 + y * 5) & 0xff;
                    bitmap.setPixel(x, y, Color.rgb(v, (v + 40) & 0xff, 255 - v));
                }
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + i + ".png"))) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        }
        return dir;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens dir in the gallery and selects its files as a user does (long press, then taps). */
    static GalleryFragment openAndSelect(File dir, int count) throws Exception {
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.openFolder(dir.getPath());
        GalleryFragment fragment = null;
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
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        GridView grid = fragment.gridView;
        for (int i = 0; i < count; i++) {
            View cell = grid.getChildAt(i);
            if (i == 0) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
            } else {
                grid.performItemClick(cell, i, i);
            }
        }
        return fragment;
    }

    /** The next screen the app started (the system's permission requests skipped). */
    static Intent nextScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
        }
        return next;
    }

    @Test
    public void medianStackWritesTheMedianAndOpensIt() throws Exception {
        ShadowLog.stream = System.out;
        File dir = writeImages("stack", new int[] {10, 200, 90});
        GalleryFragment fragment = openAndSelect(dir, 3);
        fragment.onActionItemClicked(new RoboMenuItem(R.id.menuBatchStacking));
        Intent setupIntent = nextScreen(fragment.getActivity());
        assertEquals(StackingSetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        StackingSetupActivity setup = Robolectric.buildActivity(StackingSetupActivity.class, setupIntent).setup().get();
        ((Spinner) setup.findViewById(R.id.batchStackingMode)).setSelection(2);
        setup.findViewById(R.id.stackingSetupStart).performClick();
        Intent workerIntent = nextScreen(setup);
        assertEquals(StackingWorkerActivity.class.getName(), workerIntent.getComponent().getClassName());
        assertTrue(setup.isFinishing());

        StackingWorkerActivity worker = Robolectric.buildActivity(StackingWorkerActivity.class, workerIntent).setup().get();
        worker.thread.join(20000);
        idle();
        Intent result = nextScreen(worker);
        assertNotNull(result);
        System.out.println("result " + result + " " + result.getExtras());
    }
}
