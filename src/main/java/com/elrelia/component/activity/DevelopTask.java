/*
 * Carries either a single-setting update or a view enable toggle as a Runnable, with the mode
 * deciding which. Mode 0 applies the setting named by the String extra to the Develop in target.
 * Any other mode treats target as a BackgroundWorker whose context is the Develop, and extra as a
 * View.
 */
package com.elrelia.component.activity;

import android.view.View;

import app.crop.XmpSidecar;

public final class DevelopTask implements Runnable {
    public final int mode;
    public final Object target;
    public final XmpSidecar settings;
    public final Object extra;
    public final boolean enabled;

    public DevelopTask(Object target, XmpSidecar settings, Object extra, boolean enabled, int mode) {
        this.mode  = mode;
        this.target = target;
        this.settings = settings;
        this.extra = extra;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        boolean enabled = this.enabled;
        Object extra = this.extra;
        XmpSidecar settings = this.settings;
        Object target = this.target;

        int mode = this.mode;
        switch (mode) {
            case 0:
                Develop developContext = (Develop) target;
                String key = (String) extra;
                int[] communication = Develop.PANEL_IDS;
                developContext.applySetting(settings, key, enabled);
                break;
            default:
                BackgroundWorker context = (BackgroundWorker) target;
                View view = (View) extra;
                // This is a reference comparison. The view is set to the opposite of enabled only
                // while the Develop still holds this same sidecar; if the sidecar was replaced
                // meanwhile, nothing changes.
                if (((Develop) context.context).xmpSidecar == settings) {
                    view.setEnabled(!enabled);
                    return;
                }
                break;
        }

    }
}
