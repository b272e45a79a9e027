/*
 * Robolectric tests that open the photo viewer on generated image folders through ViewerTests,
 * then drive it by swipes, key presses and menu items. Results are read back from what the viewer
 * shows, the XMP sidecar, the intents it starts, its dialogs and the print jobs it submits. The
 * helpers key and swipeLeft build input events, while shows and drawnCentre sample the centre
 * pixel of the active image to tell which image is shown and how it is drawn. Checks that depend
 * on background work are wrapped in ViewerTests.waitFor instead of being asserted once.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The viewer opened from the gallery, and the jobs of its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickViewTest {

    /**
     * Only a down event is built, which is all onKeyDown receives.
     */
    private static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }

    /** A finger moving from the right to the left across the view. */
    private static void swipeLeft(View gallery) {
        // All four events share the down time t, and their event times step by 20 ms (0, 20, 40,
        // 60). On a 1000 px wide view the x positions are 800, 600, 400 and 200, all at half the
        // height.
        long t = android.os.SystemClock.uptimeMillis();
        float y = gallery.getHeight() / 2f;
        float[] xs = {gallery.getWidth() * 0.8f, gallery.getWidth() * 0.6f, gallery.getWidth() * 0.4f, gallery.getWidth() * 0.2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // The last argument is the meta state, so no modifier keys are held.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], y, 0);
            gallery.dispatchTouchEvent(event);
            // Each event goes back to the pool after dispatch, since the loop obtains a new one
            // every time.
            event.recycle();
        }
    }

    /** Whether the viewer shows an image whose centre has about the expected colour. */
    private static boolean shows(QuickView view, int expected) {
        // Returns false while there is no active image view or no bitmap yet, so a polling caller
        // keeps waiting instead of failing.
        ExtendedImageView image = QuickView.getActiveImageView(view.mainGallery);
        if (image == null || image.bitmapData == null) {
            return false;
        }
        Bitmap bitmap = image.bitmapData.getBitmap();
        // The centre of the source bitmap is read, not the drawn view.
        int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may be off by less than 40. For GREEN (0, 255, 0), a centre of (20, 230,
        // 10) still matches.
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40
                && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    @Test
    public void opensTheTappedImageAndSwipesToTheNext() throws Exception {
        // This test depends on the folder holding three images, with b.jpg green and c.jpg blue.
        File folder = ViewerTests.makeFolder("qv", 3);
        QuickView view = ViewerTests.openQuickView(new File(folder, "b.jpg"));
        // All three images in the folder can be browsed, not just the one opened.
        assertEquals(3, view.mainAdapter.getCount());
        ViewerTests.waitFor(() -> shows(view, Color.GREEN));

        // A right-to-left swipe moves the viewer from b.jpg to the next entry, c.jpg.
        swipeLeft(view.mainGallery);
        assertEquals("c.jpg", view.getBrowseFilters().getName());
        ViewerTests.waitFor(() -> shows(view, Color.BLUE));
    }

    @Test
    public void ratingKeyWritesTheRatingToTheSidecar() throws Exception {
        File folder = ViewerTests.makeFolder("qv", 2);
        File image = new File(folder, "a.jpg");
        QuickView view = ViewerTests.openQuickView(image);
        // The key is sent only after the active page has a rating bar with a listener attached, so
        // that the press has somewhere to land.
        ViewerTests.waitFor(() -> view.mainGallery.getActiveView() != null
                && view.mainGallery.getActiveView().findViewById(R.id.rating) != null
                && ((android.widget.RatingBar) view.mainGallery.getActiveView().findViewById(R.id.rating))
                        .getOnRatingBarChangeListener() != null);
        // A true result means the viewer handled the digit key.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_4, key(KeyEvent.KEYCODE_4)));
        ExtendedFile file = ExtendedFile.fromPath(view, image.getAbsolutePath());
        // A new XmpSidecar is built on every poll, so the check sees what has been stored for the
        // image, not an earlier read.
        ViewerTests.waitFor(() -> new XmpSidecar(view, file, true).getRating() == 4);
    }

    @Test
    public void deleteAfterConfirmationMovesTheImageAwayAndShowsTheNext() throws Exception {
        File folder = ViewerTests.makeFolder("qv", 2);
        File image = new File(folder, "a.jpg");
        QuickView view = ViewerTests.openQuickView(image);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message must be the confirmDeleteInfo string.
        assertEquals(view.getString(R.string.confirmDeleteInfo), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion has to both remove the file and shrink the adapter from 2 entries to 1 before
        // the viewer is expected to move on to b.jpg.
        ViewerTests.waitFor(() -> !image.exists() && view.mainAdapter.getCount() == 1);
        ViewerTests.waitFor(() -> "b.jpg".equals(view.getBrowseFilters().getName()));
    }

    @Test
    public void shareSendsTheShownImage() throws Exception {
        File folder = ViewerTests.makeFolder("qv", 2);
        QuickView view = ViewerTests.openQuickView(new File(folder, "b.jpg"));
        view.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Waits until a start has been recorded, then takes it. Sharing wraps the real ACTION_SEND
        // in a chooser intent.
        ViewerTests.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the receiving app could not open the stream URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The stream must point at the image on screen, b.jpg, not the first image in the folder.
        assertTrue(stream.toString(), stream.toString().endsWith("b.jpg"));
    }

    @Test
    public void exifInfoShowsTheCameraAndExposure() throws Exception {
        File folder = ViewerTests.makeFolder("exif", 1);
        File image = new File(folder, "a.jpg");
        // Tags are given as name/value pairs: make, model, ISO, F number, exposure time and
        // original date.
        ViewerTests.writeExif(image, android.media.ExifInterface.TAG_MAKE, "Nikon",
                android.media.ExifInterface.TAG_MODEL, "D750",
                android.media.ExifInterface.TAG_ISO_SPEED_RATINGS, "400",
                android.media.ExifInterface.TAG_F_NUMBER, "2.8",
                android.media.ExifInterface.TAG_EXPOSURE_TIME, "0.008",
                android.media.ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");

        QuickView view = ViewerTests.openQuickView(image);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.exifInfo));
        ExifInfoActivity info = (ExifInfoActivity) ViewerTests.startNext(view);
        TextView summary = (TextView) info.findViewById(R.id.exifSummary);
        ViewerTests.waitFor(() -> summary.getText().length() > 0);
        String text = summary.getText().toString();
        // The summary opens with the file name and gives the F number as "f/2.8".
        assertTrue(text, text.startsWith("a.jpg"));
        assertTrue(text, text.contains("D750"));
        assertTrue(text, text.contains("f/2.8"));
        assertTrue(text, text.contains("400"));
        // Only the full listing is checked for the make. The summary is checked for the model.
        String all = ((TextView) info.findViewById(R.id.exifAllText)).getText().toString();
        assertTrue(all, all.contains("Nikon"));

        // The summary's text stands out from what is drawn behind it.
        View root = info.getWindow().getDecorView();
        // The whole window is drawn into a bitmap, so the sample includes whatever lies behind the
        // summary.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        int[] at = new int[2];
        summary.getLocationInWindow(at);
        // The pixel 2 px in from the summary's right edge and 2 px below its top is taken as its
        // background.
        int behind = screen.getPixel(at[0] + summary.getWidth() - 2, at[1] + 2);
        int ink = summary.getCurrentTextColor();
        // The green channel of the text colour is blended over the background by its alpha and
        // must differ from the background by more than 100. For example, ink 0x80FFFFFF (alpha
        // about 0.5) on a background with green 0 gives about 128, which passes.
        float alpha = Color.alpha(ink) / 255f;
        float shown = alpha * Color.green(ink) + (1 - alpha) * Color.green(behind);
        assertTrue(Integer.toHexString(ink) + " on " + Integer.toHexString(behind), Math.abs(shown - Color.green(behind)) > 100);
    }

    @Test
    public void displayCalibrationIsRefusedInTheFreeTier() throws Exception {
        File folder = ViewerTests.makeFolder("qv", 1);
        QuickView view = ViewerTests.openQuickView(new File(folder, "a.jpg"));
        assertTrue(Gallery2.isFeatureLocked(view));
        // In the locked tier the menu item still reports that it was handled, but no overlay is
        // created and the calibration view is not made visible.
        assertTrue(view.onOptionsItemSelected(new RoboMenuItem(R.id.calibrateDisplay)));
        assertNull(view.calibrationOverlay);
        assertFalse(view.findViewById(R.id.displayCalibration).getVisibility() == View.VISIBLE);
    }

    @Test
    public void printFitHandsTheShownImageToThePrintService() throws Exception {
        File folder = ViewerTests.makeFolder("print", 2);
        QuickView view = ViewerTests.openQuickView(new File(folder, "b.jpg"));
        // The device's print service: records the jobs PrintManager hands it.
        List<Object[]> jobs = new ArrayList<>();
        // The proxy implements the hidden IPrintManager interface, loaded by name. It records the
        // arguments of every print call and returns null for all methods.
        Object service = Proxy.newProxyInstance(QuickViewTest.class.getClassLoader(),
                new Class<?>[]{Class.forName("android.print.IPrintManager")}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        jobs.add(args);
                    }
                    return null;
                });
        Object printManager = view.getSystemService(android.content.Context.PRINT_SERVICE);
        // Replacing mService sends PrintManager's calls to the recording proxy instead of the
        // system service.
        org.robolectric.util.ReflectionHelpers.setField(printManager, "mService", service);
        // On a device the print manager of an activity holds the activity (its outer context).
        org.robolectric.util.ReflectionHelpers.setField(printManager, "mContext", view);

        view.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The fit option must close the dialog itself before the job is submitted.
        dialog.findViewById(R.id.printFit).performClick();
        assertFalse(dialog.isShowing());
        ViewerTests.waitFor(() -> !jobs.isEmpty());
        // Argument 0 is the job name (the shown file), and argument 2 holds the print attributes
        // with a landscape media size of unknown dimensions.
        assertEquals("b.jpg", jobs.get(0)[0]);
        assertEquals(android.print.PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE,
                ((android.print.PrintAttributes) jobs.get(0)[2]).getMediaSize());
        // The adapter wrapped in argument 1 is searched for a Bitmap field. If there are several,
        // the last one found is used.
        Object adapter = org.robolectric.util.ReflectionHelpers.getField(jobs.get(0)[1], "mDocumentAdapter");
        Bitmap bitmap = null;
        for (Field field : adapter.getClass().getDeclaredFields()) {
            if (field.getType() == Bitmap.class) {
                field.setAccessible(true);
                bitmap = (Bitmap) field.get(adapter);
            }
        }
        // The bitmap is the full 64 by 48 shown image, and its centre (32, 24) must be mostly
        // green.
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        int colour = bitmap.getPixel(32, 24);
        assertTrue(Color.green(colour) > 200 && Color.red(colour) < 60);
    }

    @Test
    public void exifInfoListsGpsAndItsMapButtonOpensAGeoIntent() throws Exception {
        File folder = ViewerTests.makeFolder("gps", 1);
        File image = new File(folder, "a.jpg");
        // Adds GPS tags to the image.
        ViewerTests.geotag(image);

        QuickView view = ViewerTests.openQuickView(image);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.exifInfo));
        ExifInfoActivity info = (ExifInfoActivity) ViewerTests.startNext(view);
        TextView all = (TextView) info.findViewById(R.id.exifAllText);
        ViewerTests.waitFor(() -> all.getText().length() > 0);
        // The full listing must name both coordinates before the map button is tried.
        assertTrue(all.getText().toString(), all.getText().toString().contains("GPS Latitude"));
        assertTrue(all.getText().toString(), all.getText().toString().contains("GPS Longitude"));
        View gps = info.findViewById(R.id.exifGps);
        assertEquals(View.VISIBLE, gps.getVisibility());
        gps.performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        String uri = open.getData().toString();
        // Only the leading digits of each coordinate are compared, so how many decimals the
        // activity writes does not matter.
        assertTrue(uri, uri.startsWith("geo:0,0?q=48.858"));
        assertTrue(uri, uri.contains(",2.294"));
    }

    /** The centre of the viewer's image as drawn on screen (its brightness, 0-255). */
    private static int drawnCentre(QuickView view) {
        // Unlike shows, this draws the view itself, so any rendering the view applies over its
        // bitmap is included. The green channel stands for brightness because the test image is
        // grey.
        ExtendedImageView image = QuickView.getActiveImageView(view.mainGallery);
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new android.graphics.Canvas(screen));
        return Color.green(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
    }

    @Test
    public void savedEditsShowInTheViewerWhenTheDisplaySettingIsOn() throws Exception {
        // A grey image whose XMP has Exposure +1.
        File folder = ViewerTests.makeFolder("edited", 1);
        File image = new File(folder, "a.jpg");
        // A plain 64 by 48 image with every channel at 80 is written as JPEG at quality 90.
        Bitmap grey = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(80, 80, 80));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            assertTrue(grey.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The sidecar is written through the application context before any viewer is opened.
        XmpSidecar xmp = new XmpSidecar(context, new ExtendedFile(context, image.getPath()), false);
        xmp.setStrength(1.0f);
        assertTrue(xmp.save());

        // With the setting off, the centre must have loaded (above 40) but stayed near the stored
        // grey (below 110).
        QuickView plain = ViewerTests.openQuickView(image);
        ViewerTests.waitFor(() -> QuickView.getActiveImageView(plain.mainGallery) != null
                && QuickView.getActiveImageView(plain.mainGallery).bitmapData != null && drawnCentre(plain) > 40);
        int unedited = drawnCentre(plain);
        assertTrue("" + unedited, unedited < 110);

        // The setting is switched on through the Display screen of the settings UI, and the next
        // line confirms it reached the default preferences.
        PreferencesTest.tap(PreferencesTest.openHeader(PreferencesTest.openSettings(), "Display"), "xmpRendering");
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("xmpRendering", false));
        // A new viewer is opened so that it reads the setting. Its centre must be more than 40
        // brighter than before: for an unedited value of 80, above 120.
        QuickView edited = ViewerTests.openQuickView(image);
        ViewerTests.waitFor(() -> QuickView.getActiveImageView(edited.mainGallery) != null
                && QuickView.getActiveImageView(edited.mainGallery).bitmapData != null && drawnCentre(edited) > unedited + 40);
    }
}
