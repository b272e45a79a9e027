/*
 * Reacts to develop-screen switches, chosen by mode. Mode 0 turns the native Vulkan renderer on or
 * off and re-renders the image. Any other mode stores the switch state as the xmpAutoSync
 * preference.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.renderer.NativeRenderer;

public final class DevelopSettingsListener implements CompoundButton.OnCheckedChangeListener {
    public final Develop develop;
    public final int mode;

    public DevelopSettingsListener(Develop develop, int i) {
        this.mode = i;
        this.develop = develop;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z4) {
        Develop develop = this.develop;
        switch (this.mode) {
            case 0:
                int[] iArr = Develop.PANEL_IDS;
                NativeRenderer.setVulkanEnabled(z4);
                // The toast names the GPU only when the switch is on and the renderer reports
                // Vulkan active, so a device where Vulkan does not start is shown as CPU.
                boolean z5 = z4 && NativeRenderer.isVulkanActive();
                Toast.makeText(develop.context, "Renderer: ".concat(z5 ? "Vulkan (GPU)" : "CPU"), 0).show();
                ExtendedImageView extendedImageView = develop.imageView;
                // Cached bitmaps are cleared before the XMP render restarts, so the image is
                // redrawn with the renderer just selected.
                extendedImageView.clearCachedBitmaps();
                extendedImageView.startXmpRender();
                break;
            default:
                SharedPreferences.Editor editorEdit = develop.preferences.edit();
                editorEdit.putBoolean("xmpAutoSync", z4);
                // commit writes the preference synchronously on this thread.
                editorEdit.commit();
                break;
        }
    }
}
