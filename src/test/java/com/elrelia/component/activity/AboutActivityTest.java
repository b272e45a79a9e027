package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.tssystems.photomate3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** About, reached from the gallery's menu item "about". */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndTheDeviceInformation() {
        Intent intent = GalleryMenu.choose(GalleryMenu.start(), R.id.about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        DeviceInfo info = AboutActivity.collectDeviceInfo(about);
        assertEquals(about.getString(R.string.aboutVersion, info.versionName, info.buildNumber),
                ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

        about.findViewById(R.id.aboutDeviceInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(text, text.contains(Build.MODEL + " (" + Build.MANUFACTURER + ")"));
        assertTrue(text, text.contains(Build.VERSION.RELEASE));
    }
}
