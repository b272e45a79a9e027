/*
 * Runs the delete of a network image on its own thread, started by DeleteConfirmListener. Only
 * after a successful delete does it remove the XMP sidecar (when refreshAfter is set) and check
 * the library entry. Whatever the outcome, a ResultCallback carrying this thread, the result and 1
 * is posted to the main looper.
 */
package app.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.crop.XmpSidecar;

import callbacks.ResultCallback;

import com.elrelia.component.persistence.PhotoDatabase;

import actions.FileActionHost;

/**
 * Deletes a file on a background thread and posts the result to the main thread.
 */
public final class DeleteImageThread extends Thread
{
	public final FileActionHost   host;
	public final ExtendedFile     image;
	public final boolean          refreshAfter;
	public final DialogInterface.OnClickListener  listener;
	/**
	 * Kept from the original click so they travel with this thread into the result callback.
	 */
	public final DialogInterface  dialog;
	public final int              which;

	public DeleteImageThread(FileActionHost host, ExtendedFile image, boolean refreshAfter, DialogInterface.OnClickListener listener, DialogInterface dialog, int which)
	{
		super();
		this.host = host;
		this.image = image;
		this.refreshAfter = refreshAfter;
		this.listener = listener;
		this.dialog = dialog;
		this.which = which;
	}

	public final void run()
	{
		final ExtendedFile movefile = this.image;
		final boolean result = movefile.delete();
		if (result) 
		{
			final boolean refreshAfter = this.refreshAfter;
			final FileActionHost host = this.host;
			if (refreshAfter) 
			{
				// delete xmp sidecar file of the image
				final Context context = (Context)host.context;
				ExtendedFile copyFile = XmpSidecar.findSidecar(context, movefile);
				if (copyFile != null) 
				{
					copyFile.delete();
				}
			}

			// remove entry from library
			PhotoDatabase.removeIfDeleted(movefile);
		}
		// The result is handed over on the main thread rather than on this worker thread,
		// including after a failed delete.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ResultCallback(this, result, 1));
	}
}
