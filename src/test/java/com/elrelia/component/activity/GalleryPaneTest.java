/*
 * Robolectric tests of what tapping an image in the gallery grid does. With the "ask" viewer
 * preference, a dialog offers the viewers and Develop receives the tapped file. On a tablet-sized
 * configuration, the preview pane shows the image's EXIF and histogram, writes a star rating to
 * the sidecar, opens QuickView, and runs its More popup on the previewed image. The private tap
 * helper finds the file's cell among the visible grid children and clicks it.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import app.crop.XmpSidecar;
import app.filebrowser.ExtendedFile;
import app.gallery.GalleryPreviewPane;
import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** A tap on an image in the gallery: the viewer the settings name, and the tablet's preview pane. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPaneTest {

    /** Taps the cell of image in the grid. */
    private static void tap(GalleryFragment grid, File image) {
        // Only visible children are searched, so the image must be on screen. Its adapter position
        // is the first visible position plus the child index.
        for (int i = 0; i < grid.gridView.getChildCount(); i++) {
            int position = grid.gridView.getFirstVisiblePosition() + i;
            if (grid.adapter.toEntryArray()[position].file.getName().equals(image.getName())) {
                grid.gridView.performItemClick(grid.gridView.getChildAt(i), position, position);
                return;
            }
        }
        throw new AssertionError(image + " not in the grid");
    }

    // Job 6: with "ask every time" the tap offers the viewers; Develop opens on the tapped image.
    @Test
    public void askDialogOpensTheTappedImageInDevelop() throws Exception {
        File folder = ViewerTests.makeFolder("ask", 2);
        // "ask" under previewMethod2 makes a tap offer the viewers in a dialog instead of opening
        // one directly.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("previewMethod2", "ask").commit();
        Gallery gallery = ViewerTests.startGallery(folder);
        tap(ViewerTests.waitForGrid(gallery), new File(folder, "b.jpg"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("b.jpg", shadowOf(dialog).getTitle().toString());
        assertEquals("Quick view", shadowOf(dialog).getItems()[0].toString());
        assertEquals("Develop", shadowOf(dialog).getItems()[1].toString());
        // Item 1 is Develop. It must start the Develop activity with the tapped file's absolute
        // path as the fileName extra.
        shadowOf(dialog).clickOnItem(1);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Develop.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(folder, "b.jpg").getAbsolutePath(), next.getStringExtra("fileName"));
    }

    // Job 7: on a tablet a tap shows the image in the preview pane with its histogram and EXIF; a
    // star set there goes into the image's sidecar, and Open shows the image in the viewer.
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void previewPaneShowsExifAndSavesTheRating() throws Exception {
        File folder = ViewerTests.makeFolder("pane", 2);
        File image = new File(folder, "a.jpg");
        // Writes make, model and ISO tags into a.jpg, so the pane's info view has known values to
        // show.
        ViewerTests.writeExif(image, android.media.ExifInterface.TAG_MAKE, "Nikon",
                android.media.ExifInterface.TAG_MODEL, "D750",
                android.media.ExifInterface.TAG_ISO_SPEED_RATINGS, "400");
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryPreviewPane pane = gallery.previewPane;
        // With the sw800dp qualifiers the pane is visible before any tap.
        assertEquals(View.VISIBLE, pane.previewPane.getVisibility());

        tap(ViewerTests.waitForGrid(gallery), image);
        RatingBar stars = pane.infoView.findViewById(R.id.rating);
        // Also waits for the rating listener to be attached, because the listener is called
        // directly further down.
        ViewerTests.waitFor(() -> pane.previewImage.getVisibility() == View.VISIBLE
                && stars.getOnRatingBarChangeListener() != null);
        assertEquals(image.getAbsolutePath(), pane.currentFile.toString());
        String model = ((TextView) pane.infoView.findViewById(R.id.model)).getText().toString();
        assertTrue(model, model.contains("D750"));
        String iso = ((TextView) pane.infoView.findViewById(R.id.iso)).getText().toString();
        assertTrue(iso, iso.contains("400"));
        // A red-bin total above zero shows the histogram was computed from the image's pixels.
        float red = 0;
        for (float bin : pane.histogram.redBins) {
            red += bin;
        }
        assertTrue(red > 0);

        // Calls the listener as if the user set 3 stars (fromUser true).
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3, true);
        ExtendedFile file = ExtendedFile.fromPath(gallery, image.getAbsolutePath());
        // Rebuilds the sidecar reader on each poll, so every check reads what is stored now rather
        // than an earlier read.
        ViewerTests.waitFor(() -> new XmpSidecar(gallery, file, true).getRating() == 3);

        // Open must start QuickView on the previewed image, which its browse filters report as the
        // file's path.
        gallery.findViewById(R.id.galleryPreviewOpen).performClick();
        QuickView view = (QuickView) ViewerTests.startNext(gallery);
        ViewerTests.waitFor(() -> view.mainAdapter != null);
        assertEquals(image.getAbsolutePath(), view.getBrowseFilters().toString());
    }

    // Job 7: once an image shows, the pane's "No files" text is hidden; the pane's More popup acts
    // on the previewed image (copy), and closing it leaves nothing selected.
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void morePopupActsOnThePreviewedImage() throws Exception {
        File folder = ViewerTests.makeFolder("more", 2);
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = ViewerTests.waitForGrid(gallery);
        GalleryPreviewPane pane = gallery.previewPane;
        // Taps b.jpg and then a.jpg, so each pass checks that the pane and the copy follow the
        // latest tap.
        for (String name : new String[] {"b.jpg", "a.jpg"}) {
            tap(grid, new File(folder, name));
            ViewerTests.waitFor(() -> pane.previewImage.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, pane.emptyView.getVisibility());

            // The listener is called directly with the copy item. It returns true when it handled
            // the item.
            gallery.findViewById(R.id.galleryPreviewMore).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(shadowOf(popup).getOnMenuItemClickListener()
                    .onMenuItemClick(popup.getMenu().findItem(R.id.multiSelectCopy)));
            popup.dismiss();
            // The copy stores the previewed file's path under clipboard0, and the grid is left
            // with nothing selected.
            assertEquals(new File(folder, name).getAbsolutePath(), PreferenceManager
                    .getDefaultSharedPreferences(gallery).getString("clipboard0", null));
            assertTrue(grid.getSelectedItems().isEmpty());
        }
    }
}
