/*
 * Reacts to a compound button toggle in one of two ways, chosen by branch. For the develop screen
 * it starts or stops a ColorPickerView tool tied to a clone correction. For the camera import
 * screen it cancels a dialog and reloads the file list for a path with the new checked state. The
 * owner, view and data fields are cast per branch, so their runtime types must match the branch
 * used.
 */
package com.elrelia.component.activity;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import android.app.AlertDialog;
import app.holder.ClipboardHolder;
import app.xmp.corrections.CloneCorrection;
import image.tools.ColorPickerView;

/** Listens for checked change changes and applies the related update. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BaseActivity owner;
    public final KeyEvent.Callback view;
    public final Object data;
    public final int branch;

    public CheckedChangeListener(
            BaseActivity activity,
            KeyEvent.Callback view,
            Object data,
            int branch) {
        this.branch = branch;
        this.owner = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Branch 0 expects a Develop owner, a CheckBox view and a CloneCorrection; any other value
        // takes the import path.
        switch (branch) {
            case 0: {
                Develop develop = (Develop) owner;
                CompoundButton checkBox = (CheckBox) view;
                CloneCorrection sourceEdit = (CloneCorrection) data;
                if (isChecked) {
                    // The check box held in view is unchecked, and any existing tool is finished
                    // before the picker replaces it, so at most one tool stays active.
                    checkBox.setChecked(false);
                    if (develop.activeTool != null) {
                        develop.activeTool.finish();
                        develop.activeTool = null;
                    }
                    develop.activeTool = new ColorPickerView(develop.imageView, sourceEdit,
                            new ClipboardHolder((Object) develop, 9));
                } else if (develop.activeTool != null) {
                    develop.activeTool.finish();
                    develop.activeTool = null;
                }
                break;
            }
            default: {
                cameraImport importActivity = (cameraImport) owner;
                Dialog dialog = (AlertDialog) view;
                String path = (String) data;
                dialog.cancel();
                importActivity.loadFileList(path, isChecked);
                break;
            }
        }
    }
}
