/*
 * Dialog button handler that records a choice on a GalleryFragment. Mode 0 writes 2 and any other
 * mode writes 1 into unusedCount. The same value goes into pasteProgress only when the given
 * checkbox is ticked at click time.
 */
package com.elrelia.component.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class CheckBoxClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final GalleryFragment settings;
    public final CheckBox checkBox;

    public CheckBoxClickListener(final GalleryFragment settings, final CheckBox checkBox, final int mode) {
        super();
        this.mode = mode;
        this.settings = settings;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                this.settings.unusedCount = 2;
                // When the box is unticked, pasteProgress keeps whatever value it held before the
                // click.
                if (this.checkBox.isChecked()) {
                    this.settings.pasteProgress = 2;
                }
                return;
            }
            default: {
                this.settings.unusedCount = 1;
                if (this.checkBox.isChecked()) {
                    this.settings.pasteProgress = 1;
                }
                return;
            }
        }
    }
}
