/*
 * Sends single-finger touches to the crop view and turns a two-finger twist into a change of the
 * crop's rotation.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.crop.CropRegion;

import com.elrelia.component.view.CropImageView;

public final class CropTouchListener implements View.OnTouchListener {

    public final CropImageView cropView;
    public float startAngle;
    public boolean rotating;

    public CropTouchListener(CropImageView cropView) {
        this.cropView = cropView;
        startAngle = 0.0f;
        rotating = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getPointerCount() < 2) && !rotating) {
            startAngle = 0.0f;
            cropView.handleTouch(event);
            return true;
        }
        // Once two fingers have been down, rotating stays set until ACTION_UP, so lifting one
        // finger does not hand the gesture back to handleTouch.
        rotating = event.getActionMasked() != MotionEvent.ACTION_UP;
        if (event.getPointerCount() < 2) {
            return true;
        }

        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // A value of 0 means no reference angle yet, so the first two-finger event only records
        // it; a real angle of exactly 0 is treated the same way.
        if (startAngle == 0.0f) {
            startAngle = angle;
            return true;
        }
        CropRegion crop = cropView.cropEditor.crop;
        // Adds the turn since the last event: going from 30 to 35 degrees adds 5. It then calls
        // enforceBounds and applies the crop.
        crop.rotation = crop.normalizeAngle() + angle - startAngle;
        crop.enforceBounds(null);
        ((CropImageView) v).applyCrop();
        startAngle = angle;
        return true;
    }
}
