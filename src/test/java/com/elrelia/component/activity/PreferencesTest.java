package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Settings, reached from the gallery's menu item "settings". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens the settings from the gallery's menu: the screen of headers. */
    static Preferences openSettings() {
        Intent intent = GalleryMenu.choose(GalleryMenu.start(), R.id.settings);
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps the header with this title; the settings show its fragment in place of the headers. */
    static PreferenceFragment openHeader(Preferences settings, String title) {
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            if (title.equals(String.valueOf(header.getTitle(settings.getResources())))) {
                settings.getListView().performItemClick(null, i, headers.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return (PreferenceFragment) settings.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
            }
        }
        throw new AssertionError("no header " + title);
    }

    static List<String> headerTitles(Preferences settings) {
        List<String> titles = new ArrayList<>();
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            titles.add(String.valueOf(((PreferenceActivity.Header) headers.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }

    /** Taps the preference with this key in the fragment's list. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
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
        assertTrue(titles.toString(), titles.contains("Display") && titles.contains("Slideshow") && titles.contains("Watermark"));

        PreferenceFragment slideshow = openHeader(settings, "Slideshow");
        tap(slideshow, "slideshowTime");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10 seconds", String.valueOf(dialog.getListView().getAdapter().getItem(2)));
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog closes on its next frame
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(settings).getString("slideshowTime", null));
    }

    @Test
    public void editingLocksTheNoiseReductionDefaultInTheFreeTier() {
        PreferenceFragment editing = openHeader(openSettings(), "Editing");
        ListPreference quality = (ListPreference) editing.findPreference("developDefaultLuminanceMode");
        assertFalse(quality.isEnabled());
        assertEquals(editing.getString(R.string.developDefaultLuminanceQualityFree), String.valueOf(quality.getSummary()));
    }

    @Test
    public void debugHeaderOnlyInDebuggableBuildsResetsTheReviewPromptAndDumpsTheChain() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(headerTitles(openSettings()).contains("Debug"));

        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inAppReviewRequested", true).putInt("developOpenCount", 7).commit();
        PreferenceFragment debug = openHeader(openSettings(), "Debug");
        tap(debug, "debugResetReviewPrompt");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(debug.getActivity()).contains("inAppReviewRequested"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(debug.getActivity()).contains("developOpenCount"));
        assertEquals(debug.getString(R.string.debugResetReviewPromptDone), ShadowToast.getTextOfLatestToast());

        // The attestation chain is dumped on the device itself; without a Keystore attestation there is nothing to share.
        tap(debug, "debugAttestationChain");
        long end = System.currentTimeMillis() + 5000;
        AlertDialog dialog = null;
        while (System.currentTimeMillis() < end && dialog == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && debug.getString(R.string.debugAttestationChain).equals(String.valueOf(shadowOf(latest).getTitle()))) {
                dialog = latest;
            }
        }
        assertNotNull("no attestation report", dialog);
        String report = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(report, report.startsWith("Status: NOT_SUPPORTED") && report.endsWith("No usable chain on this device."));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }
}
