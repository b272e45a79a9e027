/*
 * Switches the shared editable layer in Develop to a mask when its checkbox is turned on, and
 * shows or hides the layer to match the box. Turning one box on clears checkBox, so two boxes can
 * act as a pair that is never both on. xmpSource must be a MaskGeometry, or the cast throws.
 */
package com.elrelia.component.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.xmp.corrections.MaskGeometry;
import app.xmp.corrections.MaskSettings;

import com.elrelia.component.view.modules.EditableLayer;

public final class XmpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Develop developActivity;
    public final CheckBox checkBox;
    public final MaskSettings xmpSource;
    public final CheckBox otherCheckBox;

    public XmpCheckedListener(Develop developActivity, CheckBox checkBox, MaskSettings xmpSource, CheckBox otherCheckBox) {
        this.developActivity = developActivity;
        this.checkBox = checkBox;
        this.xmpSource = xmpSource;
        this.otherCheckBox = otherCheckBox;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Develop develop = this.developActivity;
        if(isChecked) {
            int[] arr4 = Develop.PANEL_IDS;
            // Unchecking the other box may fire that box's own listener, and that runs before the
            // layer is reassigned here.
            this.checkBox.setChecked(false);
            EditableLayer el = develop.editableLayer;
            MaskSettings maskSettings = this.xmpSource;
            el.setXMP(((MaskGeometry)maskSettings));
            el.linkedCheckBox = this.otherCheckBox;
        }
        // Visibility follows isChecked on both paths, so unchecking hides the layer without
        // changing its mask.
        develop.editableLayer.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }

}
