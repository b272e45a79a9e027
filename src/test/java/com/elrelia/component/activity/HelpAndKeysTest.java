/*
 * Drives the app's activities under Robolectric to check the tutorial overlays, the start dialogs
 * and the mode-switch keys. Each test builds its activities through helpers from DevelopTest,
 * ViewerTests and StartTest, then taps ShowcaseView buttons, presses keys or clicks dialog
 * buttons. It reads the results back from activity fields, started intents, shown dialogs and the
 * default SharedPreferences. The tutorial tests rely on the "tutorials" string set persisting
 * between activity instances within one test. The start-dialog tests rely on ShadowDialog keeping
 * every dialog shown so far, so counts grow across repeated starts in a test.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Jobs 18 (tutorial overlays, what's new, PC hint) and 19 (mode keys). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndKeysTest {

    /** Develop's crop item, and the crop screen it starts, set up (its tutorials start then). */
    private static CropActivity openCrop(Develop develop) throws Exception {
        // Selecting the crop item starts CropActivity for a result, and the shadow queues every
        // started intent. The wait below therefore drains the queue until an entry names
        // CropActivity, skipping anything queued before it.
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developCrop));
        // A one-element array lets the lambda store the match, because a captured local must be
        // effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DevelopTest.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(develop).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(CropActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Robolectric only records the start, so the intent is built into a real activity here;
        // setup runs create, start and resume.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started[0].intent).setup().get();
        // tutorialResIds is filled once the tutorials have been prepared, and that can happen
        // after setup returns. Callers read currentTutorialId and activeTutorial only after this
        // wait.
        DevelopTest.waitFor(() -> crop.tutorialResIds != null);
        return crop;
    }

    /** Taps the showcase's button. */
    private static void tap(ShowcaseView tutorial) {
        // The showcase's own button dismisses the current step, and the tests expect that to
        // record the step and bring up the next one.
        tutorial.findViewById(R.id.showcase_button).performClick();
    }

    // Job 18: the crop screen's tutorials show the first time, each is remembered when tapped
    // away, and the next visit shows none.
    @Test
    public void cropTutorialsShowOnceAndAreMarkedShown() throws Exception {
        Develop develop = DevelopTest.openInDevelop(DevelopTest.makeJpeg());
        CropActivity crop = openCrop(develop);
        assertEquals(R.string.helpCrop, crop.currentTutorialId);
        assertTrue(crop.activeTutorial.isShowing());
        tap(crop.activeTutorial);
        // A null default makes a missing set fail on the next line, so the assertion also proves
        // the set was written.
        Set<String> shown = PreferenceManager.getDefaultSharedPreferences(crop).getStringSet("tutorials", null);
        assertTrue(shown.contains("helpCrop"));
        assertEquals(R.string.helpCropMore, crop.currentTutorialId);
        assertTrue(crop.activeTutorial.isShowing());
        tap(crop.activeTutorial);
        crop.finish();

        // On the second visit to the same Develop, both steps are already in the stored set. The
        // screen walks its list without showing any step, and the index reaches the list's length.
        CropActivity again = openCrop(develop);
        DevelopTest.waitFor(() -> again.tutorialIndex == again.tutorialResIds.length);
        assertNull(again.activeTutorial);
    }

    // Job 18: the gallery's tutorial item opens the places and runs the gallery's tutorial from its
    // start; QuickView's tutorial shows at its first opening, each step once.
    @Test
    public void galleryTutorialFromTheMenuAndQuickViewsAtItsFirstOpening() throws Exception {
        File image = new File(ViewerTests.makeFolder("Tutorial", 1), "a.jpg");
        Gallery gallery = ViewerTests.startGallery(image.getParentFile());
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.showTutorial));
        // idleFor runs delayed main-thread work for 500 ms of shadow time, so the sidebar is open
        // before the first step points at it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(android.view.View.VISIBLE, gallery.sidebar.getVisibility());
        List<Integer> steps = new ArrayList<>();
        // Tapping until activeTutorial turns null records the order of the steps; a tap that never
        // cleared it would keep this loop running.
        while (gallery.activeTutorial != null) {
            steps.add(gallery.currentTutorialId);
            tap(gallery.activeTutorial);
        }
        assertEquals(java.util.Arrays.asList(R.string.helpGalleryPlaces, R.string.helpGalleryMenu), steps);

        QuickView view = (QuickView) ViewerTests.openFromGallery(gallery, image);
        // An index above zero shows that the first step has been picked, which can happen after
        // the activity has started.
        ViewerTests.waitFor(() -> view.tutorialIndex > 0);
        assertEquals(R.string.helpQuickViewMain, view.currentTutorialId);
        while (view.activeTutorial != null) {
            tap(view.activeTutorial);
        }
        // Four steps were walked through, so the index ends at 4. The second opening below must
        // reach the same index without showing anything.
        assertEquals(4, view.tutorialIndex);
        QuickView again = (QuickView) ViewerTests.openFromGallery(gallery, image);
        ViewerTests.waitFor(() -> again.tutorialIndex == 4);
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
        // onKeyDown returns true when the key is handled. The viewer finishes itself, so Develop
        // replaces it rather than stacking above it.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D)));
        assertTrue(view.isFinishing());
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        Develop develop = Robolectric.buildActivity(Develop.class, intent).setup().get();
        // A set xmpSidecar means Develop has loaded the file, so currentFile can be compared.
        DevelopTest.waitFor(() -> develop.xmpSidecar != null);
        assertEquals(image.getPath(), develop.currentFile.toString());

        // The gallery takes the image last viewed, b.jpg, as the one to develop, and unlike the
        // viewer it stays open.
        assertTrue(gallery.onKeyDown(KeyEvent.KEYCODE_D, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D)));
        assertFalse(gallery.isFinishing());
        intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        // The gallery passes the file in the "fileName" extra. Only the intent is checked; Develop
        // is not built from it.
        assertEquals(image.getPath(), intent.getStringExtra("fileName"));
    }

    // Job 19: G in develop mode closes Develop and opens the gallery on its folder and image.
    @Test
    public void keyGFromDevelopOpensTheGallery() throws Exception {
        File jpeg = DevelopTest.makeJpeg();
        Develop develop = DevelopTest.openInDevelop(jpeg);
        assertTrue(develop.onKeyDown(KeyEvent.KEYCODE_G, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G)));
        assertTrue(develop.isFinishing());
        Intent intent = shadowOf(develop).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        assertEquals(jpeg.getParent(), intent.getStringExtra("path"));
        assertEquals(jpeg.getPath(), intent.getStringExtra("fileName"));
    }

    /** The dialogs shown so far with the given title, the latest last. */
    private static List<AlertDialog> shown(int title) {
        // ShadowDialog lists every dialog shown in the test in order. The list's size therefore
        // counts how often a title appeared, and its last entry is the latest.
        List<AlertDialog> found = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The title resource is resolved and compared as a string. String.valueOf turns a null
            // title into "null", so an untitled dialog never matches.
            if (RuntimeEnvironment.getApplication().getString(title).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    // Job 18: a new version's "what's new" note shows at the start; Yes opens the version's page,
    // the ticked box turns the note off, and the next start shows the PC hint instead.
    @Test
    public void whatsNewShowsOnceAndOpensItsPage() {
        // startApp(true) runs the launcher through to the gallery. With fresh preferences the
        // what's-new note shows and the PC hint is held back.
        Gallery gallery = (Gallery) StartTest.startApp(true);
        assertEquals(0, shown(R.string.windowsCompanionHintTitle).size());
        AlertDialog dialog = shown(R.string.whatsNew).get(0);
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the posted click handling, so the started browser intent and the preference
        // writes are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.vendor.example/whatsnew/R3/" + gallery.versionName(),
                shadowOf(gallery).getNextStartedActivity().getDataString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(gallery);
        assertFalse(preferences.getBoolean("showWhatsNew", true));
        // The seen version is stored next to the off switch, under the same versionName the page
        // address uses.
        assertEquals(gallery.versionName(), preferences.getString("whatsNewSeen", null));

        // The second start adds no what's-new dialog, so that count stays at 1, and it shows the
        // PC hint for the first time.
        StartTest.startApp(true);
        assertEquals(1, shown(R.string.whatsNew).size());
        assertEquals(1, shown(R.string.windowsCompanionHintTitle).size());
    }

    // Job 18: the PC companion hint shows at every start until its box is ticked; Yes opens the
    // PC page.
    @Test
    public void pcHintShowsUntilTurnedOff() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the first start already sees the what's-new note turned
        // off.
        preferences.edit().putBoolean("showWhatsNew", false).commit();
        Gallery gallery = (Gallery) StartTest.startApp(true);
        AlertDialog dialog = shown(R.string.windowsCompanionHintTitle).get(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://vendor.example/pc", shadowOf(gallery).getNextStartedActivity().getDataString());
        // Yes opens the page but leaves the hint on; the off key is not even written.
        assertFalse(preferences.contains("windowsCompanionHintOff"));

        StartTest.startApp(true);
        // Index 1 is the second start's hint, because the first start's hint is still entry 0 in
        // the shadow's list.
        AlertDialog again = shown(R.string.windowsCompanionHintTitle).get(1);
        ((CheckBox) shadowOf(again).getView()).setChecked(true);
        // Ticking the box and pressing No also turns the hint off, so the button pressed does not
        // matter for that.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getBoolean("windowsCompanionHintOff", false));
        StartTest.startApp(true);
        // The third start adds no hint, so the total stays at the two already shown.
        assertEquals(2, shown(R.string.windowsCompanionHintTitle).size());
        assertEquals(0, shown(R.string.whatsNew).size());
    }
}
