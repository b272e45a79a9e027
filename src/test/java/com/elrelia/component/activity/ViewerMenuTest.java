/*
 * Opens the gallery's whole-folder viewers from its options menu and checks what they show. Each
 * test makes a folder on shared storage, starts the gallery there and waits for its grid, all
 * through ViewerTests. It then clicks a menu item, builds the activity that was started, and polls
 * the viewer's fields while ViewerTests.waitFor advances the main looper's clock.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.Marker;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The viewers the gallery's menu opens for the whole folder: slideshow and map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerMenuTest {

    /** Gallery menu diashow on a folder of three images, one second each; waits for the first. */
    private static diashow startSlideshow() throws Exception {
        File folder = ViewerTests.makeFolder("show", 3);
        // The interval is stored as a string and committed before the gallery starts, so the
        // slideshow reads one second.
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("slideshowTime", "1").commit();
        Gallery gallery = ViewerTests.startGallery(folder);
        ViewerTests.waitForGrid(gallery);
        // clickMenuItem returns false when no handler takes the item with that id.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.diashow));
        diashow show = (diashow) ViewerTests.startNext(gallery);
        ViewerTests.waitFor(() -> show.currentFile != null);
        return show;
    }

    @Test
    public void slideshowAdvancesToTheNextImage() throws Exception {
        diashow show = startSlideshow();
        String first = show.currentFile.getName();
        // With a one-second interval and 50 ms of looper clock per round, this needs at least 20
        // rounds.
        ViewerTests.waitFor(() -> show.currentFile != null && !first.equals(show.currentFile.getName()));
        show.finish();
    }

    @Test
    public void mapListsGeotaggedImagesAndATapOpensQuickView() throws Exception {
        File folder = ViewerTests.makeFolder("map", 2);
        File image = new File(folder, "b.jpg");
        // Only b.jpg, the second of two images, gets GPS tags, so exactly one marker is expected.
        ViewerTests.geotag(image);

        Gallery gallery = ViewerTests.startGallery(folder);
        ViewerTests.waitForGrid(gallery);
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.map));
        mapview map = (mapview) ViewerTests.startNext(gallery);
        ViewerTests.waitFor(() -> map.fragmentManager != null && !map.fragmentManager.markers.isEmpty());
        assertEquals(1, map.fragmentManager.markers.size());
        Marker marker = map.fragmentManager.markers.get(0);
        // 48° 51' 30.24" is 48 + 51/60 + 30.24/3600 = 48.8584. The longitude 2° 17' 40.20" works
        // out to 2.2945 the same way.
        assertEquals(48.8584, marker.getPosition().latitude, 1e-3);
        assertEquals(2.2945, marker.getPosition().longitude, 1e-3);

        // The listener must report the tap as handled and start QuickView on the marker's image.
        assertTrue(map.fragmentManager.markerClickListener.onMarkerClick(marker));
        QuickView view = (QuickView) ViewerTests.startNext(map);
        ViewerTests.waitFor(() -> view.mainAdapter != null);
        assertEquals(image.getAbsolutePath(), view.getBrowseFilters().toString());
    }

    @Test
    public void slideshowPauseButtonStopsAdvancing() throws Exception {
        diashow show = startSlideshow();
        show.playPauseButton.performClick();
        assertTrue(show.paused);
        String paused = show.currentFile.getName();
        // 100 rounds of 50 ms is five times the one-second interval, so a slideshow that was not
        // paused would have moved on.
        for (int i = 0; i < 100; i++) { // 5 s of the slideshow's clock, loaders given time to post
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(paused, show.currentFile.getName());
        show.finish();
    }

    @Test
    public void mapWithoutGeotaggedImagesSaysSoAndCloses() throws Exception {
        File folder = ViewerTests.makeFolder("nogps", 1);
        Gallery gallery = ViewerTests.startGallery(folder);
        ViewerTests.waitForGrid(gallery);
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.map));
        mapview map = (mapview) ViewerTests.startNext(gallery);
        ViewerTests.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // A folder whose only image has no GPS tags leaves the marker list empty and shows this
        // message.
        assertEquals(map.getString(R.string.map_noimg_info), shadowOf(dialog).getMessage().toString());
        assertTrue(map.fragmentManager.markers.isEmpty());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the dialog must close the map.
        assertTrue(map.isFinishing());
    }
}
