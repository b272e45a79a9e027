/*
 * Runs slow jobs off the UI thread; mode picks the job, and owner, arg and extra are cast to
 * whatever that job needs. Mode 0 renders a clone correction against the current bitmap, 1 builds
 * the Develop file list, 2 reads an image's sidecar and Exif, 3 and 4 serve the slideshow, and any
 * other mode updates a PhotoDatabase entry per file. Results go back as runnables posted to the
 * owning activity's UI thread.
 */
package com.elrelia.component.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.internal.ads.j2_2;
import com.elrelia.component.decoder.v2.BitmapData;
import com.elrelia.component.library.LibraryFilter;
import com.elrelia.component.library.MediaStoreFilter;
import com.elrelia.component.persistence.PhotoDatabase;

import app.filebrowser.ExtendedFile;
import app.filebrowser.ImageListLoader;
import app.curves.ActivityHolder;
import app.crop.CropRegion;
import app.crop.XmpSidecar;
import app.xmp.corrections.CloneCorrection;
import app.render.ImageRenderer;
import app.work.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

public final class DevelopWorkerThread extends Thread {
	public final Object owner;
	public final Object arg;
	public final Object extra;
	public final int mode;
	
	public DevelopWorkerThread(Object owner, int mode, Object arg, Object extra) {
		this.owner = owner;
		this.arg = arg;
		this.extra = extra;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			CloneCorrection previewImage = (CloneCorrection) arg;
			Develop d = ((AutoCloneTask) owner).context;

			float[] test = ImageRenderer.renderPixels(previewImage, d.getCurrentBitmap());
			
			ProgressDialog progress = (ProgressDialog) extra;
			d.runOnUiThread(new MultiActionRunnable(this, test, previewImage, progress, 2));
			break;
		case 1:
			Develop d0 = (Develop) owner;
			ExtendedFile fileToEdit = (ExtendedFile) arg;
			
			final List<ExtendedFile> k;
			
			// With no folder given, the single file comes from the launching intent. The
			// EXTRA_STREAM Uri is tried first, then the intent data, and the fileName path extra
			// is used only when both are null.
			if (fileToEdit == null) {
				k = new ArrayList<ExtendedFile>();
				
				Uri uri = (Uri) d0.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				
				if (uri == null) {
					uri = d0.getIntent().getData();
				}
				
				if (uri == null) {
					k.add(ExtendedFile.fromPath(d0.activity, d0.getIntent().getStringExtra("fileName")));
				} else {
					k.add(new ExtendedFile(d0.activity, uri));	
				}		
			} else {
				// When a folder is given, a new loader lists it. It uses the intent's media store
				// filter if one was passed, plus the library filter extra.
				d0.imageListLoader = new ImageListLoader();
				
				MediaStoreFilter filter = (MediaStoreFilter) d0.getIntent().getSerializableExtra("mediaStoreFilter");
			
				if (filter != null) {
					d0.imageListLoader.mediaFilter = filter;
				}
				
				k = d0.imageListLoader.load(fileToEdit, d0, 15, (LibraryFilter) d0.getIntent().getSerializableExtra("libraryFilter"));
			}
			
			// The saved state is handed through unchanged, along with the list, to the UI-thread
			// runnable.
			final Bundle savedInstanceState = (Bundle) extra;
			
			d0.runOnUiThread(new androidx.emoji2.text.m_2(this, 4, k, savedInstanceState));
			break;
		case 2:
			Develop d1 = (Develop) owner;
			XmpSidecar imageToRead = (XmpSidecar) arg;
			
			// When no XmpSidecar is given, one is built for the current file, copying raw state
			// and exif from the cached bitmap if there is one.
			if (imageToRead == null) {
				// Load image
				BitmapData is = d1.getCurrentBitmap();
				
				if (is == null) {
					imageToRead = new XmpSidecar(d1.activity, d1.currentFile, false);
				} else {
					imageToRead = new XmpSidecar(d1.activity, d1.currentFile, false);
					
					imageToRead.hasSidecar = is.isDecodedRaw();;
					imageToRead.exif = is.getExif();
					imageToRead.crop = new CropRegion();
					imageToRead.applyExif();
				}
			}
			
			// The original arg, which may be null, is passed on separately from imageToRead and
			// reaches onImageLoaded as the image source.
			imageToRead.ensureDocument();
			imageToRead.getExif();

			// Write access is judged on the source file. DevelopPostRunnable uses it to decide
			// whether editing goes ahead.
			boolean editable = XmpSidecar.isWritable(imageToRead.sourceFile);
			j2_2 prefetchThread = (j2_2) extra;
			
			d1.runOnUiThread(new DevelopPostRunnable(this, imageToRead, prefetchThread, editable, (XmpSidecar) arg, 1));
			break;
		case 3:
			// Waits 10 ms before posting the slideshow step. An interrupt is only logged, and the
			// post still happens.
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			
			final diashow slideshow = (diashow) owner;
			slideshow.runOnUiThread(new androidx.activity.j_2(this, 20));		
			break;
		case 4:
			ImageListLoader loader = new ImageListLoader();
			
			// Use the stored filter if there is one
			if (((diashow) owner).getIntent().getSerializableExtra("mediaStoreFilter") != null) {
				loader.mediaFilter = (MediaStoreFilter) ((diashow) owner).getIntent().getSerializableExtra("mediaStoreFilter");
			}
			ExtendedFile file = (ExtendedFile) arg;
			final List<ExtendedFile> finalResult = loader.load(file, (diashow) owner, 10, (LibraryFilter) ((diashow) owner).getIntent().getSerializableExtra("libraryFilter"));
			
			// If the slideshow finished while the folder was loading, nothing is posted at all.
			if (((diashow) owner).finished) {
				break;
			}
			
			// A null or empty list takes a different UI-thread path from a list that has files.
			if (finalResult != null && !finalResult.isEmpty()) {
				((diashow) owner).runOnUiThread(new app.dispatch.TaskRunnable(this, 15, finalResult));
			} else {
				((diashow) owner).runOnUiThread(new androidx.activity.j_2(this, 21));
			}
			break;
		default:
			ActivityHolder activity = (ActivityHolder) owner;
			Activity activity2 = (Activity) activity.owner;	
			List<ExtendedFile> files = (ArrayList<ExtendedFile>) arg;
			
			// i is incremented before each post, so the first finished file reports 1 and the last
			// reports files.size().
			int i = 0;
			for (ExtendedFile file2 : files) {
				((PhotoDatabase) activity.content).update(file2);
				i++;
				
				final int from = i;
				activity2.runOnUiThread(new ProgressRunnable(this, from, 7));
			}
			
			// Posted after the loop, so the callback step is queued behind every progress update.
			Runnable callback = (Runnable) extra;				
			activity2.runOnUiThread(new TaskRunnable(this, 27, callback));
			break;
		}
	}
}
