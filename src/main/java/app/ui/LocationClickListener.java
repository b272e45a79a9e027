/*
 * Reacts to a click by mode. Mode 0 either starts an activity for a result or clears the static
 * location and resets the button text. Any other mode calls d9_2.a with the owner's fields and a
 * MetadataCallback that stores the results back into the owner.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.holder.ClipboardHolder;

import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.d9_2;
import com.tssystems.photomate3.R;

/**
 * Click listener that picks or clears a location (mode 0) or opens the metadata editor (any other mode).
 */
public final class LocationClickListener implements View.OnClickListener {

    public final int mode;
    public final p_2 owner;

    /**
     * Constructs an LocationClickListener object.
     */
    public LocationClickListener(p_2 owner,
                                 int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch(mode) {
            case 0 -> {
                // With no location set, an activity is started with request code 1023; any
                // exception while starting it is ignored and the state stays as it was.
                if (p_2.k == null) {
                    ClipboardHolder clipboardHolder = new ClipboardHolder(28);
                    try {
                        Activity act = (Activity) owner.f;
                        act.startActivityForResult(clipboardHolder.buildColorIntent(act), 1023);
                    } catch (Exception e) {

                    }
                } else {
                    // Clearing the static field means BatchRatingTask finds no location and writes
                    // no GPS values.
                    p_2.k = null;
                    ((Button) owner.d).setText(R.string.xmpChooseLocation);
                }
            }
            default -> {
                d9_2.a((Context) owner.e, owner.b, owner.c, owner.a, new MetadataCallback(this));
            }
        }
    }
}
