/*
 * A callback for changes to the image matrix.
 */
package image.tools;

/**
 * Told by ExtendedImageView.setImageMatrix each time the image matrix is replaced.
 */
public abstract class OnMatrixChangeListener {
    public abstract void onMatrixChanged();
}
