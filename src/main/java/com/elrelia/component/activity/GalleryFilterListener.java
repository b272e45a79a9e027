/*
 * One object serves the gallery fragment in several roles. As a StringArrayListener it uses mode
 * to choose which field of the fragment's filter or media store filter receives the chosen
 * strings, then reloads the list. As a ResultCallback it hands the result to the gallery ad view.
 * As a PopupMenu dismiss listener it clears the fragment's selection.
 */
package com.elrelia.component.activity;

import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;
import com.tssystems.photomate3.R;

import adcore.RequestConfigurationCallback;
import app.ui.StringArrayListener;

public final class GalleryFilterListener implements ResultCallback, StringArrayListener, PopupMenu.OnDismissListener {

	public final GalleryFragment galleryFragment;
	public final int mode;
	
	public GalleryFilterListener(GalleryFragment galleryFragment, int mode) {
		this.mode = mode;
		this.galleryFragment = galleryFragment;
	}
	
	@Override
	public void onStringsReady(String[] result2) {
		switch (mode) {
		case 2:
			galleryFragment.filter.rating = result2;
			
			galleryFragment.reloadList();
			break;
		case 3:
			galleryFragment.filter.label = result2;
			
			galleryFragment.reloadList();
			break;
		case 4:
			galleryFragment.filter.keyword = result2;
			
			galleryFragment.reloadList();
			break;
		// Only the first string is kept for IPTC, so the array must hold at least one entry.
		case 5:
			galleryFragment.filter.iptc = result2[0];
			
			galleryFragment.reloadList();
			break;
		case 6:
			galleryFragment.filter.fileType = result2;
			
			galleryFragment.reloadList();
			break;
		case 7:
			galleryFragment.filter.folder = result2;
			
			galleryFragment.reloadList();
			break;
		case 8:
			galleryFragment.filter.camera = result2;
			
			galleryFragment.reloadList();
			break;
		case 9:
			galleryFragment.filter.lens = result2;
			
			galleryFragment.reloadList();
			break;
		case 10:
			galleryFragment.filter.focal = result2;
			
			galleryFragment.reloadList();
			break;
		case 11:
			galleryFragment.filter.iso = result2;
			
			galleryFragment.reloadList();
			break;
		case 12:
			galleryFragment.filter.aperture = result2;
			
			galleryFragment.reloadList();
			break;
		case 13:
			galleryFragment.filter.exposureTime = result2;
		
			galleryFragment.reloadList();
			break;
		case 14:
			// Switching album resets the media store filter to page 0, so the reload starts from
			// the first page.
			galleryFragment.mediaStoreFilter.album = result2;
			galleryFragment.mediaStoreFilter.page = 0;
			
			galleryFragment.reloadList();
			break;
		// Any mode not listed above sets the date filter.
		default:
			galleryFragment.filter.date = result2;
			
			galleryFragment.reloadList();
			break;
		}
	}

	@Override
	public void onResult(RequestConfigurationCallback result) {
		// Neither this method nor onDismiss checks mode. These calls behave the same whatever mode
		// the object was built with.
		AdView adView = (AdView) galleryFragment.findGlobalView(R.id.adGallery);
		adView.a(result);
	}

	/** Mode 1: the preview pane's More popup closed; its item is no longer marked as selected. */
	@Override
	public void onDismiss(PopupMenu menu) {
		galleryFragment.clearSelection();
	}
}
