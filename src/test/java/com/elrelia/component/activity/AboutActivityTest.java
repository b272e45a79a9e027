/*
 * Robolectric tests of the About screen, opened through GalleryMenu the way the gallery's about
 * item opens it. They check the version line, the device-information dialog, the bundled licences
 * page, the raw decoder's camera list, and the benchmark whose result is posted to a local
 * BenchmarkStatsServer. Dialogs are read through ShadowAlertDialog after the main looper is idled.
 * waitForDialog polls for dialogs that background work posts.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.function.Predicate;

import stats.BenchmarkStatsServer;

/** About, reached from the gallery's menu item "about". */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    static AboutActivity openAbout() {
        // Checking the intent's component before building the activity makes a wrong menu mapping
        // fail here instead of opening some other screen.
        Intent intent = GalleryMenu.choose(GalleryMenu.start(), R.id.about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the latest dialog is one the test waits for (background work posts it). */
    static AlertDialog waitForDialog(Predicate<AlertDialog> wanted) throws InterruptedException {
        // A two-minute limit with 50 ms sleeps between checks; on timeout the assertion fails
        // instead of looping forever.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            // Idling runs whatever the background work has posted to the main thread, so its
            // dialog can appear before the check.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog that matches counts, so an earlier dialog still on screen does
            // not end the wait.
            if (latest != null && latest.isShowing() && wanted.test(latest)) {
                return latest;
            }
            assertTrue("no such dialog", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheDeviceInformation() {
        AboutActivity about = openAbout();

        // The expected line is built from the same collectDeviceInfo values and string resource
        // the screen uses, so it follows whatever the build reports.
        DeviceInfo info = AboutActivity.collectDeviceInfo(about);
        assertEquals(about.getString(R.string.aboutVersion, info.versionName, info.buildNumber),
                ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

        about.findViewById(R.id.aboutDeviceInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = String.valueOf(shadowOf(dialog).getMessage());
        // The device dialog must name the model with the manufacturer in brackets, plus the OS
        // release, all taken from Robolectric's Build values.
        assertTrue(text, text.contains(Build.MODEL + " (" + Build.MANUFACTURER + ")"));
        assertTrue(text, text.contains(Build.VERSION.RELEASE));
    }

    // Job 48: the licences page, shipped in the app's assets, names the libraries the app uses and
    // their licences.
    @Test
    public void licencesNameTheLibrariesTheAppUses() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.aboutLicenses).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.thirdPartyLicenses), String.valueOf(shadowOf(dialog).getTitle()));
        // The dialog's view is a WebView, and its last loaded URL shows which asset page was
        // opened.
        String url = shadowOf((android.webkit.WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // The part of the URL after the asset prefix is read back from the app's assets, so the
        // check covers the shipped file itself, not what the WebView rendered.
        String page = new String(about.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("jcifs-ng") && page.contains("GNU Lesser General Public License 2.1")
                && page.contains("metadata-extractor") && page.contains("LibRaw"));
    }

    @Test
    public void cameraListNamesTheCamerasOfTheRawDecoder() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.aboutCameraList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.cameraList), String.valueOf(shadowOf(dialog).getTitle()));
        String cameras = String.valueOf(shadowOf(dialog).getMessage());
        // Names are matched with a newline on each side, so each must stand on its own line rather
        // than inside a longer entry.
        assertTrue(cameras.contains("\nNikon D750\n") && cameras.contains("\nCanon EOS 5D Mark IV\n"));
    }

    @Test
    public void theBenchmarkRunsAndItsResultIsSubmittedToTheStatisticsServer() throws Exception {
        BenchmarkStatsServer server = new BenchmarkStatsServer();
        server.start();
        try {
            AboutActivity about = openAbout();
            // Pointing the benchmarkServer preference at the local server before the click keeps
            // the submission inside the test.
            PreferenceManager.getDefaultSharedPreferences(about).edit().putString("benchmarkServer", server.url()).commit();
            about.findViewById(R.id.aboutBenchmark).performClick();
            // Formatting the result string with 0 and removing '0 ms' leaves the localised text
            // before the number; for example, a format 'Took %d ms' gives 'Took '. That prefix
            // both finds the result dialog and cuts the duration out of its title.
            String prefix = about.getString(R.string.benchmarkResult, 0L).replace("0 ms", "");
            AlertDialog result = waitForDialog(d -> String.valueOf(shadowOf(d).getTitle()).startsWith(prefix));
            // The duration is kept as shown so it can be compared with what the server stored.
            String ms = String.valueOf(shadowOf(result).getTitle()).substring(prefix.length()).replace(" ms", "");

            // Positive on the result dialog leads to a name prompt whose view is an EditText. The
            // typed name contains an ampersand, so the check below also shows it survives the
            // request encoding.
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(name).getView()).setText("Tester & Co");
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The server's answer, the id of the stored result, is shown.
            AlertDialog answer = waitForDialog(d -> "1".equals(String.valueOf(shadowOf(d).getMessage())));
            assertEquals(about.getString(R.string.submitBenchmark), String.valueOf(shadowOf(answer).getTitle()));
            // Exactly one stored result means the submission happened once. Its fields must match
            // the shown duration, the typed name, the device model and the SDK level.
            assertEquals(1, server.results.size());
            Map<String, String> stored = server.results.get(0);
            assertEquals(ms, stored.get("result"));
            assertEquals("Tester & Co", stored.get("user"));
            assertEquals(Build.MODEL, stored.get("deviceId"));
            assertEquals(String.valueOf(Build.VERSION.SDK_INT), stored.get("androidVersion"));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
