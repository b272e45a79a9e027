/*
 * Starts the app the way the system does and checks where the launch leads, with and without
 * storage access. launcherIntent resolves the single MAIN/LAUNCHER activity from the manifest.
 * startApp grants or withholds Gallery2.permissions and sets up that launcher; when the launcher
 * has started a screen, startApp builds and returns that screen instead. The other test classes
 * also start the app through startApp, so its return value decides whether they get the Gallery or
 * the launcher still waiting for access. The denial tests answer the permission request by hand
 * and then follow the explanation dialog's buttons.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elrelia.component.PhotoMateApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android does it: the Application from the manifest, then the launcher
 * activity from the MAIN/LAUNCHER intent. {@code mvn -B test -Dtest=StartTest} writes
 * target/start.png, the screen that opens, and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Builds the launcher intent the way the home screen does. */
    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager tests the manifest itself; exactly one launcher
        // entry is required.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // An explicit class name gives the intent a component, which buildActivity needs.
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Starts the app; with access granted the launcher hands on to the screen it opens. */
    public static Activity startApp(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launcher is built, so its checks see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        if (granted) {
            // Without this grant the launcher's check fails and it asks for access instead.
            shadowOf(app).grantPermissions(Gallery2.permissions);
        }
        Gallery2 launcher = Robolectric.buildActivity(Gallery2.class, launcherIntent()).setup().get();
        // No intent, or one without a component, means the launcher is still waiting for access.
        // Anything else is the screen it hands on to.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return launcher; // the system's permission request is showing
        }
        // Handing on must also finish the launcher.
        assertTrue(launcher.isFinishing());
        try {
            // The class is loaded by name from the intent, so the test follows wherever the
            // launcher goes. An unknown name fails the test as an AssertionError.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(target, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startWithAccessOpensGalleryAndWritesTheScreen() throws Exception {
        // Confirms the manifest's Application class is the one Robolectric created.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoMateApplication);
        Activity screen = startApp(true);
        assertTrue(screen instanceof Gallery);
        // accessState is static on Gallery2 and must record the granted outcome.
        assertTrue(Gallery2.accessState.isGranted());

        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A fixed 1080 x 1920 layout gives the snapshot a phone's size; target/start.png is
        // resolved against the working directory.
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + " written to " + png + "; texts: " + texts);
        assertNotNull(((Gallery) screen).getGalleryFragment()); // the start folder's grid
    }

    @Test
    public void startWithoutAccessAsksAndExplainsOnDenial() {
        Gallery2 launcher = (Gallery2) startApp(false);
        assertNotNull(shadowOf(launcher).getLastRequestedPermission());
        // Answers request code 1 as if the user refused both entries.
        launcher.onRequestPermissionsResult(1, Gallery2.permissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(com.tssystems.photomate3.R.string.accessNeeded),
                shadowOf(dialog).getMessage().toString());
        // A refusal keeps the launcher open with the dialog instead of finishing it.
        assertTrue(!Gallery2.accessState.isGranted() && !launcher.isFinishing());

        // Asking again after the user allowed it opens the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Gallery2.permissions);
        // Access is granted before the positive button is clicked, so the repeated check finds it
        // and hands on to Gallery.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    // Job 1: back from the app's settings, access is checked again: still refused, the explanation
    // shows again; allowed there, the gallery opens.
    @Test
    public void backFromTheAppSettingsAccessIsCheckedAgain() {
        ActivityController<Gallery2> controller = Robolectric.buildActivity(Gallery2.class, launcherIntent()).setup();
        Gallery2 launcher = controller.get();
        // Consumes the permission request intent, so the next read sees the settings screen.
        shadowOf(launcher).getNextStartedActivity(); // the system's permission request
        launcher.onRequestPermissionsResult(1, Gallery2.permissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button opens the app's details page in the system settings.
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        // Walking the lifecycle through restart and resume is what returning from the settings
        // looks like to the activity. Access is checked again and, still refused, a new dialog is
        // shown rather than the old one.
        controller.pause().stop().restart().start().resume();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals(launcher.getString(com.tssystems.photomate3.R.string.accessNeeded), shadowOf(again).getMessage().toString());

        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(launcher).getNextStartedActivity(); // the settings
        // This time access is granted while the settings are open, so the next resume hands on to
        // Gallery and finishes the launcher.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Gallery2.permissions);
        controller.pause().stop().restart().start().resume();
        assertEquals(Gallery.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    static void collectTexts(View view, List<String> out) {
        // An invisible or gone view ends the walk for its whole subtree, so the texts of hidden
        // children are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, so button labels are listed too, and empty texts are
        // skipped. The order is depth-first, with children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
