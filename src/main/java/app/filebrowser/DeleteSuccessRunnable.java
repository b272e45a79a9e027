/*
 * Runs once a delete has finished. It shows a short "deleted" toast, has the library drop the
 * image's entry via removeIfDeleted, and removes the XMP sidecar when refreshAfter is set. Finally
 * it calls the listener. It does not itself check whether the file is really gone.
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
 * Reports a finished delete and cleans up after it.
 */
public final class DeleteSuccessRunnable implements Runnable
{
	public final FileActionHost   host;
	public final ExtendedFile     image;
	public final boolean          refreshAfter;
	public final DialogInterface.OnClickListener     listener;

	public DeleteSuccessRunnable(FileActionHost host, ExtendedFile image, boolean refreshAfter, DialogInterface.OnClickListener listener) 
	{
		super();
		this.host = host;
		this.image = image;
		this.refreshAfter = refreshAfter;
		this.listener = listener;
	}

	public final void run() 
	{
		final FileActionHost host = this.host;
		final Context context = (Context)host.context;
		Toast.makeText(context, R.string.imagesDeleted, Toast.LENGTH_SHORT).show();

		// remove entry from library
		ExtendedFile image = DeleteSuccessRunnable.this.image;

		PhotoDatabase.removeIfDeleted(image);
		if (refreshAfter)
		{
			// delete xmp sidecar file of the image
			ExtendedFile copyFile = XmpSidecar.findSidecar(context, image);
			if (copyFile != null)
			{
				copyFile.delete();
			}
		}
		// The listener receives null as the dialog and 1 as the button, so it must not rely on a
		// dialog being present.
		listener.onClick((DialogInterface) null, 1);
	}
}
