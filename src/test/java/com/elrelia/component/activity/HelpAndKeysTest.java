package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Set;

/** Jobs 18 (tutorial overlays) and 19 (mode keys). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndKeysTest {

    /** Develop's crop item, and the crop screen it starts, set up (its tutorials start then). */
    private static CropActivity openCrop(Develop develop) throws Exception {
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developCrop));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DevelopTest.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(develop).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(CropActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started[0].intent).setup().get();
        DevelopTest.waitFor(() -> crop.tutorialResIds != null);
        return crop;
    }

    private static String text(overlay.OverlayView tutorial) {
        return ((TextView) tutorial.getChildAt(0)).getText().toString();
    }

    // Job 18: the crop screen's tutorials show the first time, each is remembered when tapped
    // away, and the next visit shows none.
    @Test
    public void cropTutorialsShowOnceAndAreMarkedShown() throws Exception {
        Develop develop = DevelopTest.openInDevelop(DevelopTest.makeJpeg());
        CropActivity crop = openCrop(develop);
        assertTrue(text(crop.activeTutorial).startsWith(crop.getString(R.string.helpCrop)));
        crop.activeTutorial.performClick();
        Set<String> shown = PreferenceManager.getDefaultSharedPreferences(crop).getStringSet("tutorials", null);
        assertTrue(shown.contains("helpCrop"));
        assertTrue(text(crop.activeTutorial).startsWith(crop.getString(R.string.helpCropMore)));
        crop.activeTutorial.performClick();
        crop.finish();

        CropActivity again = openCrop(develop);
        DevelopTest.waitFor(() -> again.tutorialIndex == again.tutorialResIds.length);
        assertNull(again.activeTutorial);
    }

    // Job 19: D switches to develop mode on the image shown, in the viewer and (for the image
    // last viewed) in the gallery, which stays open beneath.
    @Test
    public void keyDOpensDevelopOnTheImage() throws Exception {
        File image = new File(ViewerTests.makeFolder("Keys", 2), "b.jpg");
        Gallery gallery = ViewerTests.startGallery(image.getParentFile());
        QuickView view = (QuickView) ViewerTests.openFromGallery(gallery, image);
        ViewerTests.waitFor(() -> view.mainAdapter != null);
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D)));
        assertTrue(view.isFinishing());
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        Develop develop = Robolectric.buildActivity(Develop.class, intent).setup().get();
        DevelopTest.waitFor(() -> develop.xmpSidecar != null);
        assertEquals(image.getPath(), develop.currentFile.toString());

        assertTrue(gallery.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D)));
        assertFalse(gallery.isFinishing());
        intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        assertEquals(image.getPath(), intent.getStringExtra("fileName"));
    }
}
