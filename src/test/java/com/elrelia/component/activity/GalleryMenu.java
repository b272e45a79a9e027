/*
 * Shared setup for tests that reach the settings, about and licence screens from the gallery menu:
 * start the gallery with storage mounted, then pick a menu item and return the intent it starts.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

/** Test helper of the settings/about/licence tests: the gallery's menu, reached from the start. */
final class GalleryMenu {
    /**
     * The private constructor means the class is never instantiated; its helpers are static.
     */
    private GalleryMenu() {
    }

    /** Starts the app with its storage mounted, as on a device, and waits for the grid. */
    static Gallery start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery gallery = (Gallery) StartTest.startApp(true);
        // Runs the work posted during start so the fragment exists. The assertion fails early if
        // the gallery did not come up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(gallery.getGalleryFragment());
        return gallery;
    }

    /** Picks the menu item and returns the intent of the screen it starts. */
    static Intent choose(Gallery gallery, int itemId) {
        shadowOf(gallery).clickMenuItem(itemId);
        // Returns null if the item started no activity, and the assertion turns that into a
        // failure.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
