/*
 * Single-method callback that passes no data about the movement.
 */
package app.ui;

/**
 * Told after every pan, zoom and fling step of an ExtendedImageView.
 */
public interface OnTouchImageViewListener {
   void onMove();
}
