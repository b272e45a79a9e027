/*
 * One checked-change listener shared by three kinds of owner, chosen by kind. Kind 0 makes the
 * ExportActivity rebuild its options, and kind 1 makes a cameraImport reload its file list. Any
 * other value treats the target as a Chip: it first updates the group object behind chip.q, if
 * there is one, and then forwards the event to chip.n, if set.
 */
package com.elrelia.component.activity;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import app.view.ViewBridge;
import com.google.android.gms.internal.ads.zg0;
import com.google.android.material.chip.Chip;
import app.widget.NestedScrollParent;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeHandler(final KeyEvent.Callback target, final int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(final CompoundButton view, final boolean checked) {
        final int kind = this.kind;
        final KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0: {
                final float[] presetValues = ExportActivity.SHARPENING_AMOUNTS;
                ((ExportActivity) target).updateOptions();
                return;
            }
            case 1: {
                final int requestCode = cameraImport.DEFAULT_MODE;
                ((cameraImport) target).loadFileList(null, true);
                return;
            }
            default: {
                final Chip chip = (Chip) target;
                final NestedScrollParent internalListener = chip.q;
                if (internalListener != null) {
                    final zg0 group = (zg0) ((ViewBridge) internalListener).delegate;
                    // Checking routes to group.a and unchecking routes to group.f with group.b;
                    // group.e runs only when that call returns true.
                    boolean changed = checked ? group.a(chip) : group.f(chip, group.b);
                    if (changed) {
                        group.e();
                    }
                }
                // The chip's own listener runs after the group update, and it still runs when
                // chip.q is null.
                final CompoundButton.OnCheckedChangeListener listener = chip.n;
                if (listener != null) {
                    listener.onCheckedChanged(view, checked);
                }
                return;
            }
        }
    }
}
