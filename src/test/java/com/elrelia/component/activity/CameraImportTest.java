package com.elrelia.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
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

/** Import from a memory card: pick the card, a target folder, select the images, copy them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraImportTest {

    @Test
    public void importFromCardCopiesTheSelectedImagesAndOpensTheTarget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a memory card with a folder of three images
        File dcim = StackingTest.writeImages("card/DCIM", new int[] {10, 120, 230});
        File card = dcim.getParentFile();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        File target = new File(app.getExternalFilesDir(null), "imported");
        assertTrue(target.mkdirs());

        Gallery gallery = (Gallery) StartTest.startApp(true);
        gallery.openFolder(target.getPath());
        StackingTest.idle();
        gallery.getGalleryFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_camera_import));
        Intent importIntent = StackingTest.nextScreen(gallery);
        assertEquals(cameraImport.class.getName(), importIntent.getComponent().getClassName());
        cameraImport screen = Robolectric.buildActivity(cameraImport.class, importIntent).setup().get();

        // the device list: internal storage, then the card
        AlertDialog devices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, devices.getListView().getCount());
        shadowOf(devices).clickOnItem(1);
        assertEquals(card.getPath(), screen.selectedVolume.path);

        // the target folder, picked in the folder picker
        screen.findViewById(R.id.selectImport).performClick();
        Intent pick = StackingTest.nextScreen(screen);
        assertEquals(PickFolder.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folder", target.getPath()));

        // the card's files, all selected, imported
        screen.findViewById(R.id.start_import).performClick();
        AlertDialog files = null;
        for (int i = 0; i < 100 && (files == null || files == devices || files.findViewById(R.id.importGrid) == null); i++) {
            Thread.sleep(50);
            StackingTest.idle();
            files = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        GridView grid = files.findViewById(R.id.importGrid);
        assertEquals(3, grid.getCount());
        files.findViewById(R.id.importSelectAll).performClick();
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StackingTest.idle();
        screen.importThread.join(20000);
        StackingTest.idle();

        for (int i = 0; i < 3; i++) {
            String name = "img" + i + ".png";
            assertArrayEquals(Files.readAllBytes(new File(dcim, name).toPath()),
                    Files.readAllBytes(new File(target, name).toPath()));
        }
        assertTrue(screen.isFinishing());
        Intent opened = StackingTest.nextScreen(screen);
        assertEquals(Gallery.class.getName(), opened.getComponent().getClassName());
        Gallery shown = Robolectric.buildActivity(Gallery.class, opened).setup().get();
        for (int i = 0; i < 100 && (shown.getGalleryFragment() == null || shown.getGalleryFragment().adapter == null); i++) {
            Thread.sleep(50);
            StackingTest.idle();
        }
        assertEquals(target.getPath(), shown.getGalleryFragment().currentFolder.getPath());
        assertEquals(3, shown.getGalleryFragment().adapter.getCount());
    }
}
