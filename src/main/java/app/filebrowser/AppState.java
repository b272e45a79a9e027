/*
 * Holds process-wide static state: a volatile queue reference, volatile image settings and a
 * shared raw set.
 */
package app.filebrowser;

import java.util.HashSet;

import app.gallery.ErrorDialogQueue;

public abstract class AppState
{
	public static volatile ErrorDialogQueue thumbnailCache = null;
	public static volatile ImageSettings settings = new ImageSettings();

    public static final HashSet registered = new HashSet();
}
