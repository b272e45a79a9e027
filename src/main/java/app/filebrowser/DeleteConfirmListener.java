/*
 * Handles the confirm button of a delete dialog. Network (SMB) images go to a DeleteImageThread so
 * the delete runs off the calling thread. Local files are deleted at once. On that local path a
 * failed delete shows a toast, and removeIfDeleted is called either way. The XMP sidecar is
 * removed only when refreshAfter is set and the delete succeeded, and then the wrapped listener
 * gets the same dialog and button.
 */
package app.filebrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.crop.XmpSidecar;

import com.elrelia.component.persistence.PhotoDatabase;
import com.tssystems.photomate3.R;

import actions.FileActionHost;

/**
 * Deletes the given image asynchronously if isSmb or directly if local file.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	public final FileActionHost   host;
	public final ExtendedFile     image;
	public final boolean          refreshAfter;
	public final DialogInterface.OnClickListener  listener;

	public DeleteConfirmListener(FileActionHost host, ExtendedFile image, boolean refreshAfter, DialogInterface.OnClickListener listener) 
	{
		super();
		this.host = host;
		this.image = image;
		this.refreshAfter = refreshAfter;
		this.listener = listener;
	}

	public final void onClick(DialogInterface dialog, int which) 
	{
		final FileActionHost host = this.host;
		final DialogInterface.OnClickListener listener = this.listener;
		final Context context = (Context)host.context;
		final ExtendedFile image = this.image;
		// The dialog and button are passed along to the thread; on this path the listener is not
		// called from here.
		if (image.isSmb()) 
		{
			final DeleteImageThread movethread = new DeleteImageThread(host, this.image, refreshAfter, listener, dialog, which);
			movethread.start();
		} 
		else 
		{
			final boolean result = image.delete();
			if (!result)
			{
				Toast.makeText(context, context.getString(R.string.errorDelete) + " " + image.getName(), Toast.LENGTH_LONG).show();
			}

			// remove entry from library
			PhotoDatabase.removeIfDeleted(image);
			// The sidecar is left alone after a failed delete, so the image and its sidecar stay
			// together.
			if (refreshAfter && result) 
			{
				// delete xmp sidecar file of the image
				ExtendedFile copyFile = XmpSidecar.findSidecar(context, image);
				if (copyFile != null) 
				{
					copyFile.delete();
				}
			}
			// Reached whether or not the delete succeeded, so the caller is notified in both
			// cases.
			listener.onClick(dialog, which);
		}
	}
}
