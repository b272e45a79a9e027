/*
 * Maps a spinner selection to a renderer value through one of two NativeRenderer channel order
 * tables. It stores that value as the sidecar's luminance mode, re-renders, and copies the value
 * to the current selection through XmpSettingWriter.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.AdapterView;

import app.crop.XmpSidecar;

import com.elrelia.renderer.NativeRenderer;

public final class RendererSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Develop develop;
    public final boolean useAlternate;
    public final XmpSidecar renderer;

    public RendererSelectionListener(XmpSidecar xmpSidecar, Develop develop, boolean useAlternate) {
        this.develop = develop;
        this.useAlternate = useAlternate;
        this.renderer = xmpSidecar;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        int[] channelOrder;
        if (this.useAlternate) {
            channelOrder = NativeRenderer.IDENTITY_CHANNEL_ORDER;
        } else {
            channelOrder = NativeRenderer.FLIPPED_CHANNEL_ORDER;
        }
        // Positions outside the table are ignored, including the -1 an AdapterView uses for no
        // position.
        if (position >= 0 && position < channelOrder.length) {
            int selectedRenderer = channelOrder[position];
            // Values 1 and 3 show hint 0 at most once per Develop instance, and never once the
            // ultraHighEndHintShown preference is true. hintShown is set before the hint appears,
            // so repeated selections do not show it again.
            if ((selectedRenderer == 1 || selectedRenderer == 3) && !this.develop.preferences.getBoolean("ultraHighEndHintShown", false) && !this.develop.hintShown) {
                this.develop.hintShown = true;
                this.develop.showHint(0);
            }
            this.renderer.setLuminanceMode(selectedRenderer);
            this.develop.applyXmp(this.renderer, true);
            this.develop.applyToSelection(new XmpSettingWriter(selectedRenderer, 5));
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
