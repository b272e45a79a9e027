/*
 * Loads one thumbnail for one of three screens, and the constructor used fixes mode and the
 * meaning of the untyped fields container, data and host. Mode 0 lists a folder's image files and
 * renders a gallery thumbnail. Mode 1 caches a quick-view slot bitmap and posts it through
 * runOnUiThread. Mode 2 decodes a selection item together with its XMP sidecar and posts the
 * result through a handler on the main looper. Modes 0 and 1 draw only while
 * imageView.hasImageId(zoom) holds.
 */
package com.elrelia.component.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import decoder.BitmapHolder;
import decoder.ImageDecoder;
import decoder.PlaceholderThumbnail;
import app.dispatch.TaskRunnable;
import app.filebrowser.ExtendedFile;
import app.filebrowser.StorageUtils;
import tasks.ViewTask;
import adapters.SelectionState;
import thumbs.ThumbnailPoster;
import app.gallery.ImageSlot;
import app.gallery.ViewHelper;
import app.crop.XmpSidecar;

import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import java.util.ArrayList;

public final class ImageHolder extends ViewTask
{
	public final int mode;

	/**
	 * Mode 2: data is the SelectionState, container the placeholder view and host the progress
	 * bar.
	 */
	public ImageHolder ( SelectionState selectionState, View view, int idx, ExtendedImageView imageView, int index, double zoom, ImageView placeholder, ProgressBar progressBar )
	{
		super ( view, idx );
		this.mode = 2;
		this.data = selectionState;
		this.imageView = imageView;
		this.index = index;
		this.zoom = zoom;
		this.container = placeholder;
		this.host = progressBar;
	}

	/**
	 * Mode 0: container is the folder file, host the GalleryFragment and data the layout.
	 */
	public ImageHolder ( LinearLayout container, int index, ExtendedFile file, ExtendedImageView imageView, double zoom, GalleryFragment fragment, LinearLayout layout )
	{
		super ( container, index );
		this.mode = 0;
		this.index = index;
		this.container = file;
		this.imageView = imageView;
		this.zoom = zoom;
		this.host = fragment;
		this.data = layout;
	}

	/**
	 * Mode 1: data is the QuickView, container the slot array and host the progress bar.
	 */
	public ImageHolder ( QuickView quickView, View view, int idx, int index, ImageSlot[] slotArray, ExtendedImageView imageView, double zoom, ProgressBar progressBar )
	{
		super ( view, idx );
		this.mode = 1;
		this.data = quickView;
		this.index = index;
		this.container = slotArray;
		this.imageView = imageView;
		this.zoom = zoom;
		this.host = progressBar;
	}
	/**
	 * Untyped field whose real type depends on mode; each branch of execute casts it back.
	 */
	public final Object container;
	public final ExtendedImageView imageView;
	public final int index;
	public final double zoom;
	public final Object data;
	public final Object host;
	@Override
	public void execute ()
	{
		switch (mode)
		{
			case 0:
				final int position = index;

				// Errors while listing or rendering are printed and otherwise ignored.
				try {
					@SuppressWarnings ( "unchecked" ) final ArrayList<ExtendedFile> imageFiles = StorageUtils.filterFiles ( ( (ExtendedFile) container ).listFiles (), true );

					if ( imageView.hasImageId ( zoom ) )
						ViewHelper.renderGalleryThumbnail ( ((GalleryFragment) host).hostActivity, imageFiles, ((GalleryFragment) host).adapter, new BitmapResult ( position, (ExtendedFile) container, imageView, (LinearLayout) data, zoom, (GalleryFragment) host ) );

				} catch ( final Throwable t ) {
					t.printStackTrace ();
				}
				break;
			case 1:
				QuickView quickView = ( QuickView ) data;
				ImageSlot[] slots = ( ImageSlot[] ) container;
				final int position1 = index;

				QuickView.cacheBitmap ( quickView, position1, slots );

				// The cached bitmap is looked up by the slot file's path string, and a missing or
				// invalid entry is replaced by a faded no-picture placeholder.
				final BitmapHolder liveResult = ( BitmapHolder ) QuickView.bitmapCache.get ( slots[ position1 ].file.toString () );
				BitmapHolder bitmapHolder = liveResult;
				if ( bitmapHolder == null || !bitmapHolder.isValid () ) {
					// Use placeholder
					final QuickView develop = quickView.activity;
					final ExtendedFile image = slots[ position1 ].file;
					bitmapHolder = new PlaceholderThumbnail (
							ViewHelper.applyFadeFilter ( BitmapFactory.decodeResource( develop.getResources (), R.drawable.nopicture ) )
					);
				}
				Log.d ( "small view", "rendering position " + position1 );
				if ( imageView.hasImageId ( zoom ) )
					quickView.runOnUiThread ( new TaskRunnable ( this, 12,bitmapHolder) );
				break;
			default:
				final View imageView1 = (View) imageView;
				final int itemPosition = index;
				final SelectionState selectionState = ( SelectionState ) data;
				final Context context = selectionState.context;

				try
				{
					// A view that hasn't been laid out yet has zero size, so 50000 pixels is used
					// as the target area to keep a size hint for decoding.
					int imageArea = imageView1.getWidth () * imageView1.getHeight ();
					if ( imageArea == 0 )
						imageArea = 50000;
					final XmpSidecar edit = new XmpSidecar ( context, (ExtendedFile) selectionState.files.get ( itemPosition ), true );
					final BitmapHolder bitmapHolder1 = ImageDecoder.decode ( (ExtendedFile) selectionState.files.get ( itemPosition ), ImageDecoder.createThumbInfo ( context, imageArea, false, true ) );
					final boolean hasChanges = edit.isInverted ();
					// Any non-null result is cached, even an invalid one, keyed by the item
					// position as text, for example "7". An invalid result is still replaced by
					// the placeholder for display.
					if ( bitmapHolder1 != null )
						selectionState.thumbnailCache.put ( "" + itemPosition, bitmapHolder1 );

					boolean isValid = false;
					BitmapHolder bitmapHolder2;
					if ( bitmapHolder1 != null && bitmapHolder1.isValid () ) {
						bitmapHolder1.setHasXMPEdits ( hasChanges );
						bitmapHolder2 = bitmapHolder1;
						isValid = true;
					} else {
						// Use placeholder
						ExtendedFile image = (ExtendedFile) selectionState.files.get ( itemPosition );
						bitmapHolder2 = new PlaceholderThumbnail (
								ViewHelper.applyFadeFilter ( BitmapFactory.decodeResource( context.getResources (), R.drawable.nopicture ) )
						);
					}

					// ThumbnailPoster runs later on the context's main looper and receives the
					// holder, the valid flag, hasChanges and the sidecar.
					final Handler mainHandler = new Handler ( context.getMainLooper () );
					final BitmapHolder bh = bitmapHolder2;
					final boolean validResult = isValid;

					Runnable myRunnable = new ThumbnailPoster ( this,hasChanges,bh,validResult,edit);
					mainHandler.post ( myRunnable );
				}
				catch ( final OutOfMemoryError e )
				{
					// Only OutOfMemoryError is caught and reported here; other exceptions leave
					// execute uncaught.
					ViewHelper.postOutOfMemoryError ( context, e );
				}
				break;
		}
	}
}
