/*
 * Drives Develop end to end, as the gallery opens it, and checks both the stored XMP settings and
 * what the screen draws. Shared static helpers, also used by the other test classes here, do the
 * common steps. They make a warm JPEG, open it through the gallery, simulate slider drags and
 * touchscreen taps, and idle the main looper until a condition holds. They also leave Develop so
 * its settings are written into the file. Each test keeps that order: open and wait for the
 * sidecar and bitmap, change controls, then inspect either the live sidecar and views or, after
 * leaving, the JPEG's XMP.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.xmp.XmpDirectory;
import com.elrelia.component.view.ButtonSeekBar;
import com.elrelia.component.view.HistogramViewV2;
import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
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
import java.util.concurrent.Callable;

/**
 * Develop, reached as the user does: a tap on a JPEG in the gallery with "develop" as the viewer.
 * The tests check the stored settings and the screen (the renderer is a native stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevelopTest {

    /** A folder with one small warm-toned JPEG photo, a.jpg. */
    static File makeJpeg() throws Exception {
        // Every call writes the same photos/a.jpg under the app's external files dir, overwriting
        // any earlier one; the folder is created only when missing.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photos");
        assertTrue(folder.isDirectory() || folder.mkdirs());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The fill has a green of 110, the base value the exposure, histogram and share tests
        // compare against.
        bitmap.eraseColor(Color.rgb(160, 110, 60));
        File jpeg = new File(folder, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        return jpeg;
    }

    /** Idles the main looper until done answers true (background threads run meanwhile). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // A 20-second wall-clock limit; background threads keep running while the loop sleeps 20
        // ms between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs main-thread posts from background work, so done sees their
            // effects. The timeout is checked only after a failed check, so a condition that is
            // already true returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the app, opens the folder of jpeg in the gallery and taps the image. */
    static Develop openInDevelop(File jpeg) throws Exception {
        // With previewMethod2 set to develop, the gallery's tap opens Develop rather than another
        // viewer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("previewMethod2", "develop").commit();
        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.navigateTo(jpeg.getParent(), null);
        // The folder listing loads asynchronously, and the tap needs an adapter with at least one
        // item.
        waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().adapter != null
                && gallery.getGalleryFragment().adapter.getCount() > 0);
        GalleryFragment fragment = gallery.getGalleryFragment();
        // Position 0 is tapped, so the image must be the first item of its folder; the tests keep
        // one image per folder for this.
        fragment.onItemClick(null, fragment.adapter, 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Develop.class.getName(), intent.getComponent().getClassName());
        // The gallery only records the start intent; Develop is built from it to follow the real
        // launch.
        Develop develop = Robolectric.buildActivity(Develop.class, intent).setup().get();
        // The sidecar and the decoded bitmap both load in the background, and every test that
        // reads either relies on this wait.
        waitFor(() -> develop.xmpSidecar != null && develop.bitmapData != null);
        assertEquals(jpeg.getPath(), develop.currentFile.toString());
        // Opening alone changes nothing, so leaving would not rewrite the image.
        assertFalse(develop.changed);
        return develop;
    }

    /** A drag of a slider as the framework reports it: start, progress, stop. */
    static void drag(ButtonSeekBar bar, int progress) {
        // Calls the three listener hooks in the framework's order, so Develop sees a complete
        // drag.
        bar.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        bar.onStopTrackingTouch(bar);
    }

    /**
     * The user leaves Develop once the screen has caught up (the save thread and the UI thread
     * both use the sidecar's DOM); its settings are written (into the JPEG's XMP header).
     */
    static void leave(Develop develop) throws Exception {
        // An edit must have happened; with changed false, leaving would write nothing and the wait
        // below would prove nothing.
        assertTrue(develop.changed);
        // Idling lets pending UI work on the sidecar finish before onPause starts the save.
        shadowOf(Looper.getMainLooper()).idle();
        develop.onPause();
        // changed drops back to false once the save is done, which is the signal that the file can
        // be read.
        waitFor(() -> !develop.changed);
    }

    /** One property of the XMP packet stored in the JPEG. */
    static String jpegXmp(File jpeg, String key) throws Exception {
        XmpDirectory xmp = ImageMetadataReader.readMetadata(jpeg).getFirstDirectoryOfType(XmpDirectory.class);
        // Null when the JPEG has no XMP packet at all.
        return xmp == null ? null : xmp.getXmpProperties().get(key);
    }

    // Job 27: a global adjustment is stored in the image's XMP.
    @Test
    public void tintSliderIsSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        // The tint slider is centred at 150: 180 is +30.
        drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 180);
        // getTint reports the offset from the centre, and the XMP writes it with an explicit sign.
        assertEquals(30, develop.xmpSidecar.getTint());
        leave(develop);
        assertEquals("+30", jpegXmp(jpeg, "photomate:Tint"));
    }

    // Job 27: the image on screen shows the settings: one stop more exposure draws it brighter.
    @Test
    public void exposureSliderBrightensTheShownImage() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        // The green of the centre pixel before editing; the fill's 110 must read below 130 despite
        // JPEG and render drift.
        int before = Color.green(shownCentre(develop));
        drag((ButtonSeekBar) develop.findViewById(R.id.developExposure), 600);
        // Re-rendering is asynchronous, and the view reports loading until the new image is shown.
        waitFor(() -> !develop.imageView.isLoading());
        int after = Color.green(shownCentre(develop));
        assertTrue(before + " -> " + after, before < 130 && after > 180);
    }

    /** A tap at x, from the touch screen (the bars ask for the device's name). */
    static void tap(View view, float x) {
        // Both events share one timestamp, a press of no duration.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // y is the view's vertical middle, so the tap lands on the track; each event is tagged
            // with a device named touchscreen through its shadow.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0);
            ((org.robolectric.shadows.ShadowInputEvent) org.robolectric.shadow.api.Shadow.extract(event))
                    .setDevice(org.robolectric.shadows.ShadowInputDevice.makeInputDeviceNamed("touchscreen"));
            view.dispatchTouchEvent(event);
        }
    }

    // Job 27: the bars show the values stored in the XMP (exposure in stops, tint and the JPEG's
    // temperature from their middle, a DNG's temperature in kelvin, the lens section's perspective
    // scale in percent); a step of "+" stops at zero, and a double tap brings a bar back to zero.
    @Test
    public void slidersShowTheStoredValuesAndReturnToZero() throws Exception {
        File jpeg = makeJpeg();
        // raw sits beside photos, so the DNG is the only image in its own folder and the tap at
        // position 0 opens it.
        File raw = new File(jpeg.getParentFile().getParentFile(), "raw");
        assertTrue(raw.mkdirs());
        for (File image : new File[] {jpeg, decoder.TinyDng.write(new File(raw, "b.dng"), null)}) {
            Develop develop = openInDevelop(image);
            shadowOf(Looper.getMainLooper()).idle();
            ButtonSeekBar exposure = (ButtonSeekBar) develop.findViewById(R.id.developExposure);
            ButtonSeekBar tint = (ButtonSeekBar) develop.findViewById(R.id.developTint);
            ButtonSeekBar temperature = (ButtonSeekBar) develop.findViewById(R.id.developTemperature);
            assertEquals("0.00", exposure.formatValue(exposure.getProgress()));
            assertEquals("0", tint.formatValue(tint.getProgress()));
            // For the DNG the expected label is whatever temperature the sidecar read, so the bar
            // must show the file's value.
            assertEquals(image == jpeg ? "0" : String.valueOf(develop.xmpSidecar.getTemperature()),
                    temperature.formatValue(temperature.getProgress()));
            // Child 8 of the lens group is the perspective scale bar; a layout change there shifts
            // this index.
            ButtonSeekBar perspectiveScale = (ButtonSeekBar) ((ViewGroup) develop.findViewById(R.id.developLensGroup)).getChildAt(8);
            assertEquals("100", perspectiveScale.formatValue(perspectiveScale.getProgress()));
            // 650 is 150 hundredths above the 500 centre, shown as +1.50 and stored as 1.5 stops.
            drag(exposure, 650);
            assertEquals("+1.50", exposure.formatValue(exposure.getProgress()));
            assertEquals(1.5f, develop.xmpSidecar.getAmount(), 0.001f);
            // twice on the track, away from the thumb
            tap(exposure, exposure.getPaddingLeft() + 1);
            tap(exposure, exposure.getPaddingLeft() + 1);
            // The two taps count as a double tap and return the bar to 500, zero stops.
            assertEquals(500, exposure.getProgress());
            assertEquals(0.0f, develop.xmpSidecar.getAmount(), 0.001f);

            // 148 is -2 on the 150 centre; the tap two pixels inside the right edge hits "+", and
            // the result must be exactly zero.
            drag(tint, 148);
            tap(tint, tint.getWidth() - 2); // "+"
            assertEquals(0, develop.xmpSidecar.getTint());
            assertEquals("0", tint.formatValue(tint.getProgress()));
        }
    }

    // Job 27 on a phone held sideways (640x360 dp): the Basics button that saves the settings as a
    // preset says so and opens the presets; each of the curves' five channel buttons can be tapped.
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land")
    public void buttonsSayWhatTheyDoAndFitAPhoneInLandscape() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Button save = develop.findViewById(R.id.developSavePreset);
        // The button's label must be the save-preset string itself.
        assertEquals(develop.getString(R.string.xmpSavePreset), save.getText().toString());
        save.performClick();
        // The click opens a dialog titled with the presets string, which is dismissed so later
        // dialogs are not confused with it.
        assertEquals(develop.getString(R.string.presets), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        int[] channels = {R.id.curvesRGB, R.id.curvesRed, R.id.curvesGreen, R.id.curvesBlue, R.id.curvesSaturation};
        // Going from the last button to the first means each tap must move channel away from the
        // previous value, so a tap that misses fails.
        for (int i = channels.length - 1; i >= 0; i--) {
            View button = develop.findViewById(channels[i]);
            // The tap goes to the parent, at the button's centre in the parent's coordinates, so a
            // button pushed off the narrow screen would not be hit.
            tap((View) button.getParent(), (button.getLeft() + button.getRight()) / 2f);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, develop.curves.channel);
        }
    }

    /** The centre pixel of what Develop's image view draws. */
    static int shownCentre(Develop develop) {
        View view = develop.imageView;
        // Drawing the view into a new bitmap of its size captures what it displays, zoom and
        // overlays included, rather than the source image.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(screen));
        return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    // Job 27, free tier: noise reduction starts at the standard mode (2); the others are locked.
    @Test
    public void freeTierStartsAtStandardNoiseReductionAndLocksTheOthers() throws Exception {
        // The expectations hold only in the free tier, so that is asserted first.
        assertFalse(Gallery2.isFullVersion(RuntimeEnvironment.getApplication()));
        Develop develop = openInDevelop(makeJpeg());
        assertEquals(2, develop.xmpSidecar.getLuminanceMode());
        Spinner renderer = (Spinner) develop.findViewById(R.id.developRenderer);
        // The renderer spinner's position follows the luminance mode, both 2.
        assertEquals(2, renderer.getSelectedItemPosition());
        SpinnerAdapter adapter = renderer.getAdapter();
        ViewGroup parent = (ViewGroup) develop.findViewById(R.id.xmpPanels);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getDropDownView(i, null, parent);
            // Index 2 of the compound drawables is the right-hand one: every row but row 2 must
            // carry it, and row 2 must not.
            assertEquals("row " + i, i != 2, row.getCompoundDrawables()[2] != null);
        }
    }

    // Job 33: the automatic white balance slider blends towards the estimate measured on the
    // image as rendered with its settings.
    @Test
    public void autoWhiteBalanceCoolsAWarmImage() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        // 10 on the auto bar blends partly towards the measured estimate, which on the warm image
        // must give a negative, cooler temperature.
        drag((ButtonSeekBar) develop.findViewById(R.id.developWhiteBalanceAuto), 10);
        assertTrue(develop.xmpSidecar.getTemperature() < 0);
        leave(develop);
        assertTrue(Integer.parseInt(jpegXmp(jpeg, "photomate:WhiteBalance")) < 0);
    }

    // Job 35: "+" stores the shown settings as virtual copy 1; the copy strip lists it and a tap
    // on it edits the copy.
    @Test
    public void addingAVirtualCopyWritesItsSidecar() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        // 200 on the 150-centred tint bar is +50, which the new copy must store.
        drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 200);
        develop.findViewById(R.id.developVirtualCopyAdd).performClick();
        ViewGroup copies = (ViewGroup) develop.findViewById(R.id.developVirtualCopies);
        waitFor(() -> copies.getChildCount() == 1);
        // The copy's sidecar sits next to the image, named after it with the copy's index, here
        // a-1.xmp.
        File sidecar = new File(jpeg.getParent(), "a-1.xmp");
        assertTrue(sidecar.exists());
        String xml = new String(java.nio.file.Files.readAllBytes(sidecar.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<photomate:Tint>+50</photomate:Tint>"));
        assertEquals(develop.getString(R.string.virtualCopy).replace("%1", "1"),
                ((TextView) copies.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // A tap on the copy makes it the settings being edited.
        copies.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(1, develop.xmpSidecar.sidecarIndex);
        assertEquals(50, develop.xmpSidecar.getTint());
        // Picked in the image options, the copy is edited as itself: the image keeps its settings.
        ((ViewGroup) develop.findViewById(R.id.developActions)).getChildAt(5).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // 250 is +100. After leaving, the copy's sidecar must hold it while the JPEG's own tint is
        // anything else.
        drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 250);
        leave(develop);
        xml = new String(java.nio.file.Files.readAllBytes(sidecar.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<photomate:Tint>+100</photomate:Tint>"));
        assertFalse("+100".equals(jpegXmp(jpeg, "photomate:Tint")));
    }

    // Job 37: holding "compare" shows the unedited image in full; release returns to the chosen
    // split, which the preview mode buttons store.
    @Test
    public void compareShowsTheOriginalWhileHeld() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        ViewGroup modes = (ViewGroup) develop.findViewById(R.id.developPreviewModes);
        // Child 1 of the mode row selects preview mode 1, which must reach both the preferences
        // and the image view.
        modes.getChildAt(1).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(develop).getInt("xmpPreviewMode", 0));
        assertEquals(1, develop.imageView.xmpPreviewMode);

        View compare = develop.findViewById(R.id.developCompare);
        long t = SystemClock.uptimeMillis();
        // While the press lasts the view is in mode 5; the release 800 ms later must restore the
        // stored mode 1.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(5, develop.imageView.xmpPreviewMode);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, develop.imageView.xmpPreviewMode);
    }

    // Job 27: the exposure and white balance sliders are stored in the image's XMP, from which the
    // image's settings are read back.
    @Test
    public void exposureAndTemperatureSlidersAreSavedInTheImagesXmp() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        // Exposure is centred at 500 (hundredths of a stop), a JPEG's temperature at 1000.
        drag((ButtonSeekBar) develop.findViewById(R.id.developExposure), 600);
        drag((ButtonSeekBar) develop.findViewById(R.id.developTemperature), 1200);
        leave(develop);
        // A fresh sidecar on the file reads what leave wrote: 600 gives +1.00 stop and 1200 gives
        // +200.
        XmpSidecar stored = new XmpSidecar(develop, new ExtendedFile(develop, jpeg.getPath()), false);
        assertEquals(1.0f, stored.getAmount(), 0.001f);
        assertEquals(200, stored.getTemperature());
    }

    // Job 27: white balance "Pick": a tap on the warm image takes its colour as neutral.
    @Test
    public void pickedWhiteBalanceCoolsAWarmImage() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        Spinner whiteBalance = (Spinner) develop.findViewById(R.id.developWhiteBalance);
        // Position 3 is Pick among a JPEG's four choices; selecting it arms the image view for one
        // tap.
        whiteBalance.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(develop.imageView.pickActive);
        long t = SystemClock.uptimeMillis();
        float x = develop.imageView.getWidth() / 2f;
        float y = develop.imageView.getHeight() / 2f;
        // The down and up are 50 ms apart at the view's centre, a plain tap on the image.
        develop.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        develop.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap ends pick mode, sets a negative temperature on the warm image and marks the
        // settings changed.
        assertFalse(develop.imageView.pickActive);
        assertTrue(develop.xmpSidecar.getTemperature() < 0);
        assertTrue(develop.changed);
    }

    // Job 37: undo takes the settings back to before the last edit and names it; with the app
    // idle between the presses, it ends at the opened settings, and then does nothing.
    @Test
    public void undoRestoresTheEarlierExposure() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        shadowOf(Looper.getMainLooper()).idle();
        // The opened settings as XML, compared at the end to show that undo returns to them
        // exactly.
        String opened = develop.xmpSidecar.toXmlString();
        ButtonSeekBar exposure = (ButtonSeekBar) develop.findViewById(R.id.developExposure);
        // Two exposure drags and a tint drag: the first undo removes the tint, and the second
        // returns exposure to the first drag's 600, +1.00 stop, with a toast naming exposure.
        drag(exposure, 600);
        drag(exposure, 700);
        drag((ButtonSeekBar) develop.findViewById(R.id.developTint), 180);
        shadowOf(Looper.getMainLooper()).idle();
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developUndo));
        shadowOf(Looper.getMainLooper()).idle();
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developUndo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, develop.xmpSidecar.getAmount(), 0.001f);
        assertEquals(600, exposure.getProgress());
        assertEquals(develop.getString(R.string.xmpExposure), ShadowToast.getTextOfLatestToast());
        // A third undo reaches the opened state, leaving one history entry and three toasts, one
        // for each undo.
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developUndo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opened, develop.xmpSidecar.toXmlString());
        assertEquals(1, develop.history.size());
        assertEquals(3, ShadowToast.shownToastCount());
        // With only the opened entry left, undo changes nothing and shows no toast.
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.developUndo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, develop.history.size());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** The luminance bin that holds the most pixels of the histogram. */
    static int peak(HistogramViewV2 histogram) {
        // Only a strictly larger count moves the peak, so ties keep the lower bin; the 256 bins
        // cover luminance 0 to 255.
        int peak = 0;
        for (int i = 0; i < 256; i++) {
            peak = histogram.lumaBins[i] > histogram.lumaBins[peak] ? i : peak;
        }
        return peak;
    }

    // Job 27: the histogram shows the image as rendered with its settings (the JPEG's pixels: luminance 110).
    @Test
    public void histogramFollowsTheExposure() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        HistogramViewV2 histogram = (HistogramViewV2) develop.findViewById(R.id.developHistogram);
        // The first render must put the peak within 4 of the fill's 110.
        waitFor(() -> Math.abs(peak(histogram) - 110) < 5);
        drag((ButtonSeekBar) develop.findViewById(R.id.developExposure), 600);
        // After +1 stop the peak must move past 180.
        waitFor(() -> peak(histogram) > 180);
    }

    // Job 27: white balance presets fit the file: a JPEG lists as shot, auto and pick, and auto
    // cools the warm image in its XMP and on screen; a RAW file lists the presets after those, and
    // Tungsten cools it in its XMP and on screen.
    @Test
    public void whiteBalanceChoicesFitTheFile() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        Spinner whiteBalance = (Spinner) develop.findViewById(R.id.developWhiteBalance);
        // A JPEG's spinner holds four entries, with auto at position 2.
        assertEquals(4, whiteBalance.getCount());
        int red = Color.red(shownCentre(develop));
        whiteBalance.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Loading must be over before the centre's red is compared, and it must drop by more than
        // 20.
        waitFor(() -> !develop.imageView.isLoading() && Color.red(shownCentre(develop)) < red - 20);
        leave(develop);
        assertTrue(Integer.parseInt(jpegXmp(jpeg, "photomate:WhiteBalance")) < 0);

        File raw = new File(jpeg.getParentFile().getParentFile(), "raw");
        assertTrue(raw.mkdirs());
        // A new raw folder holds only b.dng, so the gallery's first item is the DNG.
        Develop rawDevelop = openInDevelop(decoder.TinyDng.write(new File(raw, "b.dng"), null));
        whiteBalance = (Spinner) rawDevelop.findViewById(R.id.developWhiteBalance);
        // For a RAW file the spinner lists presets after the first entries, with Tungsten at
        // position 7, which stores 2850.
        assertEquals("Tungsten", whiteBalance.getItemAtPosition(7));
        waitFor(() -> !rawDevelop.imageView.isLoading());
        int rawRed = Color.red(shownCentre(rawDevelop));
        whiteBalance.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2850, rawDevelop.xmpSidecar.getTemperature());
        // the preview cools too: Develop decodes the raw data without white balance, the renderer applies it
        waitFor(() -> !rawDevelop.imageView.isLoading() && Color.red(shownCentre(rawDevelop)) < rawRed - 20);
    }

    // Job 27: "Reset" clears the tint or the temperature, and its bar shows that.
    @Test
    public void whiteBalanceResetsMoveTheBars() throws Exception {
        Develop develop = openInDevelop(makeJpeg());
        ButtonSeekBar tint = (ButtonSeekBar) develop.findViewById(R.id.developTint);
        ButtonSeekBar temperature = (ButtonSeekBar) develop.findViewById(R.id.developTemperature);
        // 190 is +40 tint and 1200 is +200 temperature, so the first reset must leave the
        // temperature bar where it was.
        drag(tint, 190);
        drag(temperature, 1200);
        develop.findViewById(R.id.developResetTint).performClick();
        assertEquals(0, develop.xmpSidecar.getTint());
        assertEquals(150, tint.getProgress());
        assertEquals(1200, temperature.getProgress());
        develop.findViewById(R.id.developResetTemperature).performClick();
        assertEquals(0, develop.xmpSidecar.getTemperature());
        // Each reset moves its bar back to its centre, 150 for tint and 1000 for a JPEG's
        // temperature.
        assertEquals(1000, temperature.getProgress());
    }

    // Job 39: share exports the image with its settings into the cache folder (free tier: no
    // full-version edits, so the export is not blocked) and shows the export for sharing.
    @Test
    public void shareExportsTheEditedImageIntoTheCache() throws Exception {
        File jpeg = makeJpeg();
        Develop develop = openInDevelop(jpeg);
        // +1 stop, so the exported centre's green must pass 180, from the original 110.
        drag((ButtonSeekBar) develop.findViewById(R.id.developExposure), 600);
        develop.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Item 0 of the share dialog starts the export.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent[] work = new Intent[1];
        // Polls as the crop test does, skipping earlier started activities until the worker's
        // intent appears.
        waitFor(() -> {
            Intent next = shadowOf(develop).getNextStartedActivity();
            // (the gallery's start of Develop comes first)
            if (next != null && next.getComponent().getClassName().equals(ExportWorkerActivity.class.getName())) {
                work[0] = next;
            }
            return work[0] != null;
        });
        assertTrue(work[0].getBooleanExtra("share", false));
        // The worker is built from that intent and runs the export; awaitStarted returns the
        // activity it starts when done.
        ExportWorkerActivity worker = Robolectric.buildActivity(ExportWorkerActivity.class, work[0]).setup().get();
        Intent shown = ExportTest.awaitStarted(worker);
        assertEquals(QuickView.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("share", false));
        File exported = new File(shown.getStringExtra("fileName"));
        // The exported file must land directly in Develop's external cache directory.
        assertEquals(develop.getExternalCacheDir().getPath(), exported.getParent());
        // one stop brighter than the original's green of 110
        byte[] bytes = java.nio.file.Files.readAllBytes(exported.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(Color.green(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 180);
    }
}
