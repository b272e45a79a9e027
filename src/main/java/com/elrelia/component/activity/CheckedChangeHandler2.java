/*
 * Reacts to a toggled CompoundButton in one of two screens, chosen by kind. Kind 0 saves the
 * crop-grid choice and redraws the crop, and any other kind refreshes export settings. The owner
 * must be a CropActivity for kind 0 and an ExportActivity otherwise, or the cast throws.
 */
package com.elrelia.component.activity;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class CheckedChangeHandler2 implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final BaseActivity owner;

    public CheckedChangeHandler2(BaseActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int kind = this.kind;
        BaseActivity obj = this.owner;
        switch(kind) {
            case 0:
                CropActivity cropActivity = (CropActivity)obj;
                SharedPreferences.Editor editor = cropActivity.preferences.edit();
                // The setting is stored as 1 or 0, and commit writes it synchronously before
                // refreshCrop runs.
                editor.putInt("cropGrid", isChecked ? 1 : 0);
                editor.commit();
                cropActivity.refreshCrop();
                break;
            default:
                ExportActivity exportActivity = (ExportActivity)obj;
                float[] factors = ExportActivity.SHARPENING_AMOUNTS;
                // isChecked is not handed on; the export activity recomputes its settings itself.
                exportActivity.updateExportSettings();
        }
    }
}
