/*
 * Robolectric tests of importing images from a removable storage volume, or from a USB device made
 * by MtpCamera.attach, into a chosen folder. Each test builds the source files, starts the gallery
 * and opens cameraImport from its menu. It then answers the dialogs for device, storage and file
 * selection and waits for importThread. Finally it checks that the target holds byte-identical
 * copies and that a Gallery intent for the target is started. openCamera, start and awaitDialog
 * are the shared steps.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.EditText;
import android.widget.GridView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;

/** Import from a memory card or a USB camera: pick it, a target folder, select the images, copy them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraImportTest {

    @Test
    public void importFromCardCopiesTheSelectedImagesAndOpensTheTarget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a memory card with a folder of three images
        File dcim = StackingTest.writeImages("card/DCIM", new int[] {10, 120, 230});
        // The card root is the parent of DCIM, so the volume added below points at the folder that
        // holds DCIM.
        File card = dcim.getParentFile();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The volume is added to the shadow StorageManager as mounted, removable and not primary;
        // the device list below then has two entries, with the card second.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        File target = new File(app.getExternalFilesDir(null), "imported");
        assertTrue(target.mkdirs());

        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.openFolder(target.getPath());
        StackingTest.idle();
        gallery.getGalleryFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_camera_import));
        Intent importIntent = StackingTest.nextScreen(gallery);
        // The menu item must start cameraImport, and the screen is built from that very intent so
        // its extras reach the screen.
        assertEquals(cameraImport.class.getName(), importIntent.getComponent().getClassName());
        cameraImport screen = Robolectric.buildActivity(cameraImport.class, importIntent).setup().get();

        // the device list: internal storage, then the card
        AlertDialog devices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, devices.getListView().getCount());
        // Item 1 is the card, and selectedVolume.path must then be the card's root.
        shadowOf(devices).clickOnItem(1);
        assertEquals(card.getPath(), screen.selectedVolume.path);

        // the target folder, picked in the folder picker
        screen.findViewById(R.id.selectImport).performClick();
        Intent pick = StackingTest.nextScreen(screen);
        assertEquals(PickFolder.class.getName(), pick.getComponent().getClassName());
        // The folder picker's answer is delivered by hand as a result whose folder extra holds the
        // target path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folder", target.getPath()));

        // the card's files, all selected, imported
        screen.findViewById(R.id.start_import).performClick();
        AlertDialog files = null;
        // Polls up to 100 times at 50 ms, about five seconds, until the latest dialog is no longer
        // the device list and contains importGrid.
        for (int i = 0; i < 100 && (files == null || files == devices || files.findViewById(R.id.importGrid) == null); i++) {
            Thread.sleep(50);
            StackingTest.idle();
            files = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        GridView grid = files.findViewById(R.id.importGrid);
        assertEquals(3, grid.getCount());
        // Select all, then positive, starts the copy on importThread. join waits up to 20 seconds,
        // and idling before and after lets posted UI work run.
        files.findViewById(R.id.importSelectAll).performClick();
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StackingTest.idle();
        screen.importThread.join(20000);
        StackingTest.idle();

        for (int i = 0; i < 3; i++) {
            String name = "img" + i + ".png";
            // Each imported file must keep its name and match its source byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(dcim, name).toPath()),
                    Files.readAllBytes(new File(target, name).toPath()));
        }
        // After the import the screen finishes and starts Gallery on the target, whose grid must
        // list the three copies.
        assertTrue(screen.isFinishing());
        Intent opened = StackingTest.nextScreen(screen);
        assertEquals(Gallery.class.getName(), opened.getComponent().getClassName());
        Gallery shown = Robolectric.buildActivity(Gallery.class, opened).setup().get();
        // Waits up to about five seconds for the new gallery's fragment and adapter to exist
        // before reading them.
        for (int i = 0; i < 100 && (shown.getGalleryFragment() == null || shown.getGalleryFragment().adapter == null); i++) {
            Thread.sleep(50);
            StackingTest.idle();
        }
        assertEquals(target.getPath(), shown.getGalleryFragment().currentFolder.getPath());
        assertEquals(3, shown.getGalleryFragment().adapter.getCount());
    }

    /**
     * With a camera attached on USB that serves card, opens the import from the gallery menu as
     * the user does: the app asks for access to the camera, the system grants it, the user picks
     * the camera. Returns the import screen.
     */
    static cameraImport openCamera(File card) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device serves card, and adding it with false as the permission flag means the app
        // does not yet have access.
        UsbDevice camera = MtpCamera.attach(card);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, false);
        Gallery gallery = (Gallery) StartTest.startApp(true);
        StackingTest.idle();
        gallery.getGalleryFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_camera_import));
        cameraImport screen = Robolectric.buildActivity(cameraImport.class, StackingTest.nextScreen(gallery)).setup().get();

        // the user allows the access: the system sends the app's permission intent with the device
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent("com.elrelia.component.activity.ACTION_USB_PERMISSION")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        StackingTest.idle();
        AlertDialog devices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The list's first entry, and afterwards the screen title, must be the name the device
        // reports.
        assertEquals("Nikon Z 6", devices.getListView().getAdapter().getItem(0));
        shadowOf(devices).clickOnItem(0);
        assertEquals("Nikon Z 6", screen.getTitle().toString());
        return screen;
    }

    /** "Start" on the import screen: the camera's storage is picked and its files are listed. */
    static void start(cameraImport screen) throws Exception {
        screen.findViewById(R.id.start_import).performClick();
        // Start opens a storage picker titled with selectStorage, whose first entry must be the
        // card's storage.
        AlertDialog storages = awaitDialog(d -> screen.getString(R.string.selectStorage).equals(String.valueOf(shadowOf(d).getTitle())));
        assertEquals("SD card", storages.getListView().getAdapter().getItem(0));
        shadowOf(storages).clickOnItem(0);
    }

    /** Runs the main looper and background work until the latest dialog is the one wanted. */
    static AlertDialog awaitDialog(java.util.function.Predicate<AlertDialog> wanted) throws Exception {
        AlertDialog[] latest = new AlertDialog[1];
        // The latest dialog is kept in the array so the lambda can hand it out; the wait ends only
        // on a showing dialog that the predicate accepts.
        ViewerTests.waitFor(() -> (latest[0] = (AlertDialog) ShadowAlertDialog.getLatestDialog()) != null
                && latest[0].isShowing() && wanted.test(latest[0]));
        return latest[0];
    }

    @Test
    public void importFromCameraCopiesTwoSelectedImagesRenamedIntoTheTarget() throws Exception {
        File dcim = StackingTest.writeImages("camera/DCIM/100NIKON", new int[] {10, 120, 230});
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fromCamera");
        assertTrue(target.mkdirs());
        cameraImport screen = openCamera(dcim.getParentFile().getParentFile());
        screen.findViewById(R.id.selectImport).performClick();
        shadowOf(screen).receiveResult(StackingTest.nextScreen(screen), Activity.RESULT_OK,
                new Intent().putExtra("folder", target.getPath()));
        // The rename pattern's #Number becomes a four-digit counter starting at 1, so the two
        // imported files become Holiday_0001.png and Holiday_0002.png.
        screen.findViewById(R.id.renameBtn).performClick();
        Intent renaming = StackingTest.nextScreen(screen);
        renameActivity rename = Robolectric.buildActivity(renameActivity.class, renaming).setup().get();
        ((EditText) rename.findViewById(R.id.renameString)).setText("Holiday_#Number");
        rename.findViewById(R.id.saveRenameing).performClick();
        // The rename screen's result code and intent are handed back to the import screen by hand.
        shadowOf(screen).receiveResult(renaming, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        // the camera's images; the first and the last are tapped and imported
        start(screen);
        AlertDialog files = awaitDialog(d -> d.findViewById(R.id.importGrid) != null);
        GridView grid = files.findViewById(R.id.importGrid);
        assertEquals(3, grid.getCount());
        // Tapping the views at positions 0 and 2 selects the first and last images and leaves the
        // middle one out.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(2, null, grid).performClick();
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StackingTest.idle();
        screen.importThread.join(20000);
        StackingTest.idle();

        String[] imported = target.list();
        java.util.Arrays.sort(imported);
        // img2 ends up as Holiday_0002, not 0003, so the counter follows the selected files, not
        // their source positions.
        assertArrayEquals(new String[] {"Holiday_0001.png", "Holiday_0002.png"}, imported);
        assertArrayEquals(Files.readAllBytes(new File(dcim, "img0.png").toPath()), Files.readAllBytes(new File(target, "Holiday_0001.png").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(dcim, "img2.png").toPath()), Files.readAllBytes(new File(target, "Holiday_0002.png").toPath()));
        Intent opened = StackingTest.nextScreen(screen);
        assertEquals(Gallery.class.getName(), opened.getComponent().getClassName());
        // Here the Gallery intent must carry the target in its path extra.
        assertEquals(target.getPath(), opened.getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCameraWithoutImagesSaysSo() throws Exception {
        // An empty DCIM folder gives the device's storage no images to list.
        File card = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "emptyCamera/DCIM");
        assertTrue(card.mkdirs());
        cameraImport screen = openCamera(card.getParentFile());
        start(screen);
        // Instead of a file grid, a dialog titled noFiles with the noFilesInfo message must
        // appear.
        AlertDialog none = awaitDialog(d -> screen.getString(R.string.noFiles).equals(String.valueOf(shadowOf(d).getTitle())));
        assertEquals(screen.getString(R.string.noFilesInfo), shadowOf(none).getMessage().toString());
    }
}
