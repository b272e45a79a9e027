package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/** Settings, reached from the gallery's menu item "settings". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens the settings from the gallery's menu: the screen of headers. */
    static Preferences openSettings() {
        Activity gallery = StartTest.startApp(true);
        shadowOf(gallery).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Taps the header with this title; the settings open again showing its fragment. */
    static PreferenceFragment openHeader(Preferences settings, String title) {
        ListAdapter headers = settings.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            if (title.equals(String.valueOf(header.getTitle(settings.getResources())))) {
                shadowOf(settings.getListView()).performItemClick(i);
                Intent intent = shadowOf(settings).getNextStartedActivity();
                Preferences page = Robolectric.buildActivity(Preferences.class, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return (PreferenceFragment) page.getFragmentManager().getFragments().get(0);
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
                shadowOf(list).performItemClick(i);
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
        shadowOf(dialog).clickOnItem(2); // "10 seconds"
        shadowOf(Looper.getMainLooper()).idle();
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
    public void debugHeaderOnlyInDebuggableBuildsAndResetsTheReviewPrompt() {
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
    }
}
