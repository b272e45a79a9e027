package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickViewTest {

    @Test
    public void openFromGallerySwipeToNext() throws Exception {
        ShadowLog.stream = System.out;
        File folder = ViewerTests.makeFolder("qv", 3);
        QuickView view = ViewerTests.openQuickView(new File(folder, "b.jpg"));
        assertEquals(3, view.mainAdapter.getCount());
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ViewerTests.waitFor(() -> view.getBrowseFilters() != null && view.getBrowseFilters().getName().equals("c.jpg"));
    }
}
