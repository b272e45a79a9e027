/*
 * Routes three kinds of callbacks for a Develop activity. Toolbar menu clicks go to its
 * options-menu handler. Multi-window changes may relayout the XMP panel or recreate the activity.
 * Results carrying a RequestConfigurationCallback start ad loading chosen by mode. The
 * multi-window path reads and writes skipMultiWindow, xmpEnabled, multiWindow and recreatePending
 * on the Develop instance, so those flags are state shared with the activity.
 */
package com.elrelia.component.activity;

import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import app.layout.MultiWindowListener;
import app.work.LayoutRunnable;

import adcore.RequestConfigurationCallback;
import com.google.android.gms.ads.AdView;
import interstitial.AdLoader;
import com.tssystems.photomate3.R;

public final class DevelopCallbacks implements Toolbar.OnMenuItemClickListener, MultiWindowListener, ResultCallback {
    public final int mode;
    public final Develop develop;

    public DevelopCallbacks(final Develop develop, final int mode) {
        super();
        this.mode = mode;
        this.develop = develop;
    }

    @Override
    public void onMultiWindowChanged(final int n, final Rect rect) {
        if (!this.develop.skipMultiWindow) {
            // Only state 1 counts as multi-window; every other value is treated as a single full
            // window.
            final boolean multiWindow = n == 1;
            // With the XMP panel on and new bounds given, a LayoutRunnable carrying the rect is
            // posted to the panel's parent layout so it runs on a later pass of the UI message
            // loop.
            if (multiWindow && this.develop.xmpEnabled && rect != null) {
                final View viewById = this.develop.findViewById(R.id.xmpEdit);
                if (viewById != null && viewById.getParent() instanceof LinearLayout) {
                    final LinearLayout linearLayout = (LinearLayout)viewById.getParent();
                    linearLayout.post(new LayoutRunnable(linearLayout, 1, rect));
                }
            }
            if (multiWindow != this.develop.multiWindow) {
                this.develop.multiWindow = multiWindow;
                // the layout depends on the multi-window state, so rebuild it once when they no longer match
                if (multiWindow != this.develop.xmpEnabled && !this.develop.recreatePending) {
                    // The flag is set before recreate() so that another change arriving while the
                    // rebuild is pending does not start a second one.
                    this.develop.recreatePending = true;
                    this.develop.recreate();
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        return this.develop.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResult(final RequestConfigurationCallback request) {
        // Mode 3 passes the request to the AdView found at adDevelop. Mode 4 and every other mode
        // load through AdLoader, each with its own unit string and listener.
        switch (this.mode) {
            case 3: {
                final int[] develop_IDS2 = Develop.PANEL_IDS;
                ((AdView)this.develop.findViewById(R.id.adDevelop)).a(request);
                return;
            }
            case 4: {
                final int[] develop_IDS3 = Develop.PANEL_IDS;
                AdLoader.load(this.develop, "ca-app-pub-0000000000000000/1111111111", request, new DevelopCallback(this.develop));
                return;
            }
            default: {
                final int[] develop_IDS = Develop.PANEL_IDS;
                AdLoader.load(this.develop, "ca-app-pub-0000000000000000/2222222222", request, new PreviewStatusListener(this.develop, 0));
                return;
            }
        }
    }
}
