package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;

import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.LabelViewRound;

/**
 * Keyboard shortcuts of the image viewer (the app's key helper under the name the viewer calls).
 * The image view is tried first, then the label, then the rating; a key handled by one is not
 * passed on. Hidden or missing views handle no keys.
 */
public final class t9 {
    private t9() {
    }

    public static boolean a(ExtendedImageView imageView, RatingBar ratingBar, LabelViewRound labelView, int keyCode, KeyEvent event) {
        return image(imageView, keyCode, event) || label(labelView, keyCode) || rating(ratingBar, keyCode);
    }

    private static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // With Ctrl, + (81) or = (72) zoom in and - (69) zooms out around the centre; Z (54) alone
    // toggles the double-tap zoom.
    private static boolean image(ExtendedImageView imageView, int keyCode, KeyEvent event) {
        if (!visible(imageView)) {
            return false;
        }
        float centerX = imageView.getWidth() / 2f;
        float centerY = imageView.getHeight() / 2f;
        if (event.isCtrlPressed()) {
            if (keyCode == KeyEvent.KEYCODE_PLUS || keyCode == KeyEvent.KEYCODE_EQUALS) {
                imageView.zoomBy(1.25, centerX, centerY, false);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MINUS) {
                imageView.zoomBy(0.8, centerX, centerY, false);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_Z) {
            imageView.doubleTapZoom(centerX, centerY);
            return true;
        }
        return false;
    }

    // Keys 6 to 9 (codes 13 to 16) pick labels 0 to 3; the key of the current label clears it.
    private static boolean label(LabelViewRound labelView, int keyCode) {
        if (!visible(labelView) || keyCode < KeyEvent.KEYCODE_6 || keyCode > KeyEvent.KEYCODE_9) {
            return false;
        }
        String label = labelView.getLabelAt(keyCode - KeyEvent.KEYCODE_6);
        labelView.setLabel(labelView.getLabel().equals(label) ? "" : label);
        labelView.getOnLabelChangeListener().onResult(labelView.getLabel());
        return true;
    }

    // Keys 0 to 5 set that many stars, as if the user had tapped the rating bar.
    private static boolean rating(RatingBar ratingBar, int keyCode) {
        if (!visible(ratingBar) || keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_5) {
            return false;
        }
        int stars = keyCode - KeyEvent.KEYCODE_0;
        ratingBar.setRating(stars);
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, stars, true);
        return true;
    }
}
