/*
 * Routes hardware key presses to three targets: zoom on an image view, toggling one of four
 * labels, and setting a rating bar. listenToAll tries them in that order, and the first handler
 * that consumes the key stops the rest. Each handler returns false when its view is null or not
 * visible.
 */
package com.elrelia.component.view.modules;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;

import com.elrelia.component.Debug;
import com.elrelia.component.view.ExtendedImageView;
import com.elrelia.component.view.LabelViewRound;

public class GenericKeyListener {

    /**
     * With Ctrl held, codes 81 or 72 zoom in by 1.25 and code 69 zooms out by 0.8, both about the
     * view centre. Because 1.25 × 0.8 = 1, one press of each restores the scale. Without Ctrl,
     * code 54 triggers a double-tap zoom at the centre.
     */
    public static boolean imageView(ExtendedImageView imageView, int keyCode, KeyEvent event){
        if(!viewState(imageView)){
            return false;
        }

        Debug.log("key", "" + keyCode);
        if (event.isCtrlPressed()) {
            if ((keyCode == 81) || (keyCode == 72)) {
                imageView.zoomBy(1.25, imageView.getWidth() / 2f, imageView.getHeight() / 2f, false);
                return true;
            }
            if (keyCode == 69) {
                imageView.zoomBy(0.8, imageView.getWidth() / 2f, imageView.getHeight() / 2f, false);
                return true;
            }
        } else {
            if (keyCode == 54) {
                imageView.doubleTapZoom(imageView.getWidth() / 2f, imageView.getHeight() / 2f);
                return true;
            }
        }
        return false;
    }

    /**
     * Codes 13 to 16 select labels 0 to 3. Pressing the key for the label already set clears it to
     * an empty string. For example, with label 1 set, code 14 clears it and code 13 switches to
     * label 0. Every branch expects getLabel to be non-null and a change listener to be set.
     */
    private static boolean label(LabelViewRound labelView, int keyCode){
        if (labelView == null) return false;
        if(labelView.getVisibility()!=View.VISIBLE ) return false;

        if(keyCode == 13){
            if(labelView.getLabel().equals(labelView.getLabelAt(0))){
                labelView.setLabel("");
            }else{
                labelView.setLabel(labelView.getLabelAt(0));
            }
            labelView.getOnLabelChangeListener().onResult(labelView.getLabel());
            return true;
        } else if(keyCode == 14){
            if(labelView.getLabel().equals(labelView.getLabelAt(1))){
                labelView.setLabel("");
            }else{
                labelView.setLabel(labelView.getLabelAt(1));
            }
            labelView.getOnLabelChangeListener().onResult(labelView.getLabel());
            return true;
        } else if(keyCode == 15){
            if(labelView.getLabel().equals(labelView.getLabelAt(2))){
                labelView.setLabel("");
            }else{
                labelView.setLabel(labelView.getLabelAt(2));
            }
            labelView.getOnLabelChangeListener().onResult(labelView.getLabel());
            return true;
        } else if(keyCode == 16){
            if(labelView.getLabel().equals(labelView.getLabelAt(3))){
                labelView.setLabel("");
            }else{
                labelView.setLabel(labelView.getLabelAt(3));
            }
            labelView.getOnLabelChangeListener().onResult(labelView.getLabel());
            return true;
        }
        return false;


    }

    /**
     * The || operators short-circuit, so a key consumed by the image view never reaches the label
     * or rating handlers.
     */
    public static boolean listenToAll(ExtendedImageView imageView, RatingBar ratingBar, LabelViewRound labelView, int keyCode, KeyEvent event){
        return imageView(imageView, keyCode, event) || label(labelView, keyCode) || rating(ratingBar, keyCode);
    }

    /**
     * Digit keys 1 to 5 set that many stars, and 0 sets zero. The change listener is invoked
     * directly with fromUser true, so one must be set.
     */
    private static boolean rating(RatingBar ratingBar, int keyCode){

        if (ratingBar == null) return false;
        if(ratingBar.getVisibility()!=View.VISIBLE ) return false;

        if(keyCode == KeyEvent.KEYCODE_1){
            ratingBar.setRating(1);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 1, true);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_2){
            ratingBar.setRating(2);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 2, true);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_3){
            ratingBar.setRating(3);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 3, true);
            return true;            }else if(keyCode == KeyEvent.KEYCODE_4){
            ratingBar.setRating(4);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 4, true);
            return true;            }else if(keyCode == KeyEvent.KEYCODE_5){
            ratingBar.setRating(5);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 5, true);
            return true;            }else if(keyCode == KeyEvent.KEYCODE_0){
            ratingBar.setRating(0);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 0, true);
            return true;
        }
        return false;
    }



    /**
     * Shared guard for imageView: a null view counts as not visible.
     */
    private static boolean viewState(View v){
        if(v == null) return false;
        return v.getVisibility()==View.VISIBLE;
    }


}
