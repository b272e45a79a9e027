package app.ui;

/**
 * Listener slot of ExtendedImageView.setOnXMPListener; the view keeps it but calls nothing on it.
 */
public interface OnXmpListener {
}
