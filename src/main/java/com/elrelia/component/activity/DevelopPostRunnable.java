/*
 * Moves the result of background image loading onto the Develop UI thread. Mode 0 passes a
 * finished sidecar, file name and edit flag to setImage, then runs the optional callback. Other
 * modes come from DevelopWorkerThread after the sidecar has been read. They may start a prefetch,
 * post the Exif, warn about an unreadable sidecar or missing write access, and otherwise call
 * onImageLoaded.
 */
package com.elrelia.component.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.ads.j2_2;
import com.elrelia.component.exif.Exif;
import com.tssystems.photomate3.R;

import app.crop.XmpSidecar;
import loading.ImagePrefetchThread;
import app.work.TaskRunnable;

public final class DevelopPostRunnable implements Runnable {
	public final XmpSidecar image;
	public final boolean editable;
	public final Object extra;
	public final Object owner;
	public final Object callback;
	public final int mode;
	
	public DevelopPostRunnable(Object owner, XmpSidecar image, Object extra, boolean editable, Object callback, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.image = image;
		this.extra = extra;
		this.editable = editable;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			Develop d = (Develop) owner;
			String fileName = (String) extra;
			Runnable onRenderFinished = (Runnable) callback;
			
			d.setImage(image, fileName, editable);
			
			if (onRenderFinished != null) {
				onRenderFinished.run();
			}
			break;
		default:	
			DevelopWorkerThread owner2 = (DevelopWorkerThread) owner;
			j2_2 prefetchThread = (j2_2) extra;
			XmpSidecar imageSource = (XmpSidecar) callback;
			Develop d1 = (Develop) owner2.owner;
			
			// Everything is skipped once the activity is finishing or destroyed, so no toast or
			// view is touched after the screen has gone.
			if (!d1.isDestroyed() && !d1.isFinishing()) {
				Exif exif = image.getExif();
					
				if (prefetchThread != null) {
					BitmapReloadThread prefetchThreadImpl = (BitmapReloadThread) prefetchThread.d;
					
					// Only prefetch while the image is still the current one
					Develop d2 = prefetchThreadImpl.develop;
					int currentPos = d2.selection.current;
					int prefetchThreadNumber = prefetchThread.a;
					
					Log.d("develop", "current pos: " + currentPos + " thread: " + prefetchThreadNumber);
								
					// If the user moved to another image while this one loaded, the numbers
					// differ. The whole post is then dropped, including the Exif task and
					// onImageLoaded below.
					if (d2.selection.current != prefetchThreadNumber) {
						return;
					}
		
					d2.prefetchThread = new ImagePrefetchThread(prefetchThread, 2, image);
					d2.prefetchThread.setPriority(9);	
					d2.prefetchThread.start();
				}
				
				d1.runOnUiThread(new TaskRunnable(owner2, 6, exif));
				
				if (image.sidecarUnreadable) {
					Toast.makeText(d1.activity, R.string.xmpSidecarUnreadable, Toast.LENGTH_LONG).show();
				}
				
				// Without write access the loading indicator is hidden and onImageLoaded is never
				// reached, so the image can be viewed but not edited.
				if (!editable) {
					d1.findViewById(R.id.whitebalanceLoading).setVisibility(View.GONE);
					Toast.makeText(d1.activity, R.string.editingNotPossibleNoPermission, Toast.LENGTH_LONG).show();
					return;
				}
				
				d1.onImageLoaded(imageSource, image);	
			}
			break;
		}
	}
	
}
