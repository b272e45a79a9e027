/*
 * Click handler for the Develop screen's XMP preview-mode buttons. Each one stores its mode as
 * xmpPreviewMode through the shared editor, commits it, and then calls applyPreviewMode.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.view.View;

public final class XmpPreviewModeListener implements View.OnClickListener {
    public final Develop activity;
    public final SharedPreferences.Editor editor;
    public final int mode;

    public XmpPreviewModeListener(final Develop activity, final SharedPreferences.Editor editor, final int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(final View view) {
        final int mode = this.mode;
        final SharedPreferences.Editor editor = this.editor;
        final Develop activity = this.activity;
        // Modes 0 to 3 store their own number and any other mode stores 4, so a mode of 7 saves 4.
        switch (mode) {
            case 0: {
                final int[] toolIds = Develop.PANEL_IDS;
                editor.putInt("xmpPreviewMode", 0);
                // commit writes synchronously, so the value is persisted before applyPreviewMode
                // runs.
                editor.commit();
                activity.applyPreviewMode();
                return;
            }
            case 1: {
                final int[] toolIds = Develop.PANEL_IDS;
                editor.putInt("xmpPreviewMode", 1);
                editor.commit();
                activity.applyPreviewMode();
                return;
            }
            case 2: {
                final int[] toolIds = Develop.PANEL_IDS;
                editor.putInt("xmpPreviewMode", 2);
                editor.commit();
                activity.applyPreviewMode();
                return;
            }
            case 3: {
                final int[] toolIds = Develop.PANEL_IDS;
                editor.putInt("xmpPreviewMode", 3);
                editor.commit();
                activity.applyPreviewMode();
                return;
            }
            default: {
                final int[] toolIds = Develop.PANEL_IDS;
                editor.putInt("xmpPreviewMode", 4);
                editor.commit();
                activity.applyPreviewMode();
                return;
            }
        }
    }
}
