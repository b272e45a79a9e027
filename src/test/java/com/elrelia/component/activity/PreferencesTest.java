/*
 * Drives the settings as a user would, from the gallery menu into the header list, a header's
 * fragment and a preference's dialog. Each test checks what a choice stores in the default shared
 * preferences and what later screens do with it. openSettings, openHeader and tap are static
 * helpers that run the main looper after each click, so the fragment or dialog it opens exists
 * before it is read. Some tests change process-wide state such as the application's debuggable
 * flag, the device qualifiers or the static database handle, and notDebuggable clears two statics
 * after each test.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.component.persistence.PhotoDatabase;

import com.tssystems.photomate3.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Settings, reached from the gallery's menu item "settings". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens the settings from the gallery's menu: the screen of headers. */
    static Preferences openSettings() {
        // choose returns the intent the settings item starts; checking its target first confirms
        // that the menu leads to Preferences.
        Intent intent = GalleryMenu.choose(GalleryMenu.start(), R.id.settings);
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through to resumed, so the header list exists.
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps the header with this title; the settings show its fragment in place of the headers. */
    static PreferenceFragment openHeader(Preferences settings, String title) {
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            // Headers are matched by their displayed title, resolved against the activity's
            // resources.
            if (title.equals(String.valueOf(header.getTitle(settings.getResources())))) {
                settings.getListView().performItemClick(null, i, headers.getItemId(i));
                // The header click shows its fragment through a transaction run on the main
                // looper; idling commits it before the lookup.
                shadowOf(Looper.getMainLooper()).idle();
                // PreferenceActivity places a header's fragment in this framework container.
                return (PreferenceFragment) settings.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
            }
        }
        throw new AssertionError("no header " + title);
    }

    static List<String> headerTitles(Preferences settings) {
        List<String> titles = new ArrayList<>();
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            // String.valueOf turns a header without a title into "null" instead of failing.
            titles.add(String.valueOf(((PreferenceActivity.Header) headers.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }

    /** Taps the preference with this key in the fragment's list. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison works because the adapter's items are the fragment's own
            // Preference objects.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a dialog it opens shows on its next frame
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void settingsOpenWithHeadersAndStoreTheSlideshowTime() {
        Preferences settings = openSettings();
        List<String> titles = headerTitles(settings);
        // The titles go into the assertion message, so a failure shows which headers were there.
        assertTrue(titles.toString(), titles.contains("Display") && titles.contains("Slideshow") && titles.contains("Watermark"));

        PreferenceFragment slideshow = openHeader(settings, "Slideshow");
        tap(slideshow, "slideshowTime");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 2 reads "10 seconds"; choosing it stores the entry value "10".
        assertEquals("10 seconds", String.valueOf(dialog.getListView().getAdapter().getItem(2)));
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog closes on its next frame
        // ListPreference stores its values as strings.
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(settings).getString("slideshowTime", null));
    }

    @Test
    public void editingLocksTheNoiseReductionDefaultInTheFreeTier() {
        PreferenceFragment editing = openHeader(openSettings(), "Editing");
        ListPreference quality = (ListPreference) editing.findPreference("developDefaultLuminanceMode");
        // Disabled, with a summary explaining the lock, so this default cannot be changed in the
        // free tier.
        assertFalse(quality.isEnabled());
        assertEquals(editing.getString(R.string.developDefaultLuminanceQualityFree), String.valueOf(quality.getSummary()));
    }

    @Test
    public void debugHeaderOnlyInDebuggableBuildsResetsTheReviewPromptAndDumpsTheChain() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // This is the application's own ApplicationInfo, so its flags decide what settings built
        // later show.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(headerTitles(openSettings()).contains("Debug"));

        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // commit writes synchronously, so both values exist when the settings open.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inAppReviewRequested", true).putInt("developOpenCount", 7).commit();
        PreferenceFragment debug = openHeader(openSettings(), "Debug");
        tap(debug, "debugResetReviewPrompt");
        // contains checks that the keys are removed, not just set back to a default.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(debug.getActivity()).contains("inAppReviewRequested"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(debug.getActivity()).contains("developOpenCount"));
        assertEquals(debug.getString(R.string.debugResetReviewPromptDone), ShadowToast.getTextOfLatestToast());

        // The attestation chain is dumped on the device itself; without a Keystore attestation there is nothing to share.
        tap(debug, "debugAttestationChain");
        // Polls for up to 5 seconds: each round sleeps 20 ms to give other threads time, then runs
        // whatever they posted to the main looper.
        long end = System.currentTimeMillis() + 5000;
        AlertDialog dialog = null;
        while (System.currentTimeMillis() < end && dialog == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Matched by title, because another dialog may be the latest one.
            if (latest != null && debug.getString(R.string.debugAttestationChain).equals(String.valueOf(shadowOf(latest).getTitle()))) {
                dialog = latest;
            }
        }
        assertNotNull("no attestation report", dialog);
        String report = String.valueOf(shadowOf(dialog).getMessage());
        // The report must both start with the status and end with the no-chain line.
        assertTrue(report, report.startsWith("Status: NOT_SUPPORTED") && report.endsWith("No usable chain on this device."));
        // With no chain there is nothing to share, so the positive button is hidden.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }

    @After
    public void notDebuggable() {
        // the statics outlive a test: later ones run as a release build
        filebrowser.DebugLog.errorQueue = null;
        app.filebrowser.StorageUtils.debugMode = false;
    }

    // Job 47: in a debuggable build an error the app logs (a start folder on a share typed with a
    // wrong port) shows in the debug error dialog.
    @Test
    public void aLoggedErrorShowsInTheDebugErrorDialog() throws Exception {
        // "abc" as a port makes parsing the URL fail when the gallery opens this start folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startFolder", "smb://127.0.0.1:abc/photos/").commit();
        GalleryMenu.start();
        // The first entry under the tag "network" names the path and the exception.
        assertTrue(ShadowLog.getLogsForTag("network").get(0).msg.startsWith("open smb://127.0.0.1:abc/photos/: java.net.MalformedURLException"));
        // In a release build the error is only logged; the latest dialog is not a debug one.
        assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("Debug: "));

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The second start, now debuggable, meets the same error and shows it in a dialog.
        GalleryMenu.start();
        AlertDialog dialog = AboutActivityTest.waitForDialog(d -> String.valueOf(shadowOf(d).getTitle()).startsWith("Debug: "));
        assertEquals("Debug: open smb://127.0.0.1:abc/photos/", String.valueOf(shadowOf(dialog).getTitle()));
        // The dialog's view is a ScrollView whose first child is the TextView holding the error
        // text.
        String body = String.valueOf(((TextView) ((android.widget.ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText());
        assertTrue(body, body.startsWith("java.net.MalformedURLException"));
    }

    @Test
    public void aChosenLanguageIsStoredAndTheScreensOpenedAfterUseIt() {
        Preferences settings = openSettings();
        tap(openHeader(settings, "Display"), "displayLanguage");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 2 reads "Deutsch" and is stored as "de".
        assertEquals("Deutsch", String.valueOf(dialog.getListView().getAdapter().getItem(2)));
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(settings).getString("displayLanguage", null));
        // The settings open again in the new language.
        assertTrue(settings.isFinishing());
        // Choosing a language finishes the settings and starts them anew, so they are rebuilt in
        // that language.
        assertEquals(Preferences.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A later start of the app, on a device in English, shows its screens in the stored language.
        RuntimeEnvironment.setQualifiers("+en-rUS");
        // setQualifiers switches the device configuration to en-US; this confirms the device
        // itself now reports English.
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        Gallery gallery = GalleryMenu.start();
        // The new gallery uses the stored "de" in place of the device's English.
        assertEquals("de", gallery.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aChosenExifLayoutIsStoredAndTheViewerShowsIt() throws Exception {
        tap(openHeader(openSettings(), "Display"), "customExifDummy");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the default table, the four presets shown on a sample, the user's own layout
        assertEquals(6, dialog.getListView().getCount());
        // Entry 1 is the first preset rendered on sample data, so its text holds the sample camera
        // and lens.
        String sample = String.valueOf(dialog.getListView().getAdapter().getItem(1));
        assertTrue(sample, sample.contains("Sample Cam") && sample.contains("20-100mm USM"));
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Choosing entry 1 stores mode 1 and that preset's layout text, one field tag per line.
        assertEquals(1, preferences.getInt("customExifMode", 0));
        assertEquals("#camera\n#lens", preferences.getString("customExif", null));

        File folder = ViewerTests.makeFolder("layout", 1);
        File image = new File(folder, "a.jpg");
        // The make and model written here are what the layout's #camera line shows.
        ViewerTests.writeExif(image, android.media.ExifInterface.TAG_MAKE, "Nikon",
                android.media.ExifInterface.TAG_MODEL, "D750");
        QuickView view = ViewerTests.openQuickView(image);
        TextView layout = view.mainGallery.findViewById(R.id.customExif);
        // The first line shows make and model joined by a space; the custom layout is visible and
        // the default EXIF table is hidden.
        ViewerTests.waitFor(() -> layout.getText().toString().startsWith("Nikon D750"));
        assertEquals(android.view.View.VISIBLE, layout.getVisibility());
        assertEquals(android.view.View.GONE, view.mainGallery.findViewById(R.id.exifTable).getVisibility());
    }

    @Test
    public void presetsAreExportedIntoThePmxFileChosenInTheDocumentPicker() throws Exception {
        String xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\" rdf:about=\"\">"
                + "<crs:Contrast>+25</crs:Contrast><crs:Exposure>+1.00</crs:Exposure></rdf:Description></rdf:RDF></x:xmpmeta>";
        // Clearing the static before the constructor makes PhotoDatabase open this application's
        // database instead of one left from an earlier test.
        PhotoDatabase.database = null; // the static outlives a test: open this app's own database
        new PhotoDatabase(RuntimeEnvironment.getApplication());
        PhotoDatabase.insertXmpPreset(-1, 0, "Warm/Soft", xmp);
        // Two presets share the name "Warm/Soft" and differ only in exposure, +1.00 against -1.00,
        // so one export covers both name cleaning and duplicate names.
        PhotoDatabase.insertXmpPreset(-1, 0, "Warm/Soft", xmp.replace("+1.00", "-1.00"));

        Preferences settings = openSettings();
        tap(openHeader(settings, "Editing"), "developExportXMP");
        // The export asks the document picker for a file, suggesting the title xmp_presets.pmx.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("xmp_presets.pmx", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The picker hands back the new document; the stand-in document is a file here.
        File target = new File(settings.getExternalFilesDir(null), "my presets.pmx");
        Uri document = Uri.fromFile(target);
        // With an output stream registered for this URI, the content resolver's writes to it go to
        // target.
        shadowOf(settings.getContentResolver()).registerOutputStream(document, new FileOutputStream(target));
        // receiveResult delivers the chosen document as the picker's answer.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));

        // The toast names the chosen document, "my presets.pmx", not the suggested title.
        String done = settings.getString(R.string.xmpExported).replace("%1", "my presets.pmx");
        ViewerTests.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        try (ZipFile pmx = new ZipFile(target)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(pmx.entries())) {
                names.add(entry.getName());
            }
            // The slash in "Warm/Soft" becomes an underscore, and the second preset of that name
            // gets " (2)".
            assertTrue(names.toString(), names.contains("Warm_Soft.xmp") && names.contains("Warm_Soft (2).xmp"));
            String exported = new String(pmx.getInputStream(pmx.getEntry("Warm_Soft.xmp")).readAllBytes(), "UTF-8");
            assertTrue(exported, exported.contains("Contrast"));
            // each sample is rendered with its preset: one stop up is brighter than one stop down
            int[] centre = new int[2];
            for (int i = 0; i < 2; i++) {
                byte[] jpeg = pmx.getInputStream(pmx.getEntry(i == 0 ? "samples/Warm_Soft.jpg" : "samples/Warm_Soft (2).jpg")).readAllBytes();
                android.graphics.Bitmap sample = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // The green channel at each sample's centre serves as its brightness.
                centre[i] = android.graphics.Color.green(sample.getPixel(sample.getWidth() / 2, sample.getHeight() / 2));
            }
            // The +1.00 sample's centre must be more than 60 levels brighter than the -1.00 one.
            assertTrue(centre[0] + " vs " + centre[1], centre[0] > centre[1] + 60);
        }
    }

    @Test
    public void theSlideshowShowsEachImageForTheStoredTime() throws Exception {
        File folder = ViewerTests.makeFolder("delay", 2);
        // "10" is the value stored for the "10 seconds" entry.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("slideshowTime", "10").commit();
        Gallery gallery = ViewerTests.startGallery(folder);
        ViewerTests.waitForGrid(gallery);
        // The assert shows the gallery's menu has the slideshow item and handled the click.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.diashow));
        diashow show = (diashow) ViewerTests.startNext(gallery);
        // currentFile is set once the first image is shown.
        ViewerTests.waitFor(() -> show.currentFile != null);
        String first = show.currentFile.getName();

        // Advances the main looper's clock by 9 seconds, one short of the stored time, so no
        // switch should have happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Thread.sleep(1000); // a load the slideshow might have started meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        // Still the first image after 9 seconds.
        assertEquals(first, show.currentFile.getName());
        // at the tenth second the next image follows
        ViewerTests.waitFor(() -> !first.equals(show.currentFile.getName()));
        // Finishing the activity ends the slideshow with the test.
        show.finish();
    }
}
