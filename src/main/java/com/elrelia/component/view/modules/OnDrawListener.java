package com.elrelia.component.view.modules;

import android.graphics.Canvas;

/**
 * Draw something over or under the view inside the view
 */
public interface OnDrawListener {
    /**
     * Signals that the images is drawn
     * and you can add something over it
     *
     * @param canvas the canvas where the image is drawn
     */
    void draw(Canvas canvas);
}
