package com.elrelia.component.activity;

import com.google.android.gms.ads.AdView;
import com.tssystems.photomate3.R;

import adrequest.RequestConfigurationCallback;
import advert.AdLoadCallback;

public final class GalleryFilterListener implements ResultCallback, AdLoadCallback {

	public final GalleryFragment galleryFragment;
	public final int mode;
	
	public GalleryFilterListener(GalleryFragment galleryFragment, int mode) {
		this.mode = mode;
		this.galleryFragment = galleryFragment;
	}
	
	/**
	 * Mode picks which filter field gets the selection; every case reloads the list.
	 */
	@Override
	public void onSelected(String[] result2) {
		switch (mode) {
		case 2:
			galleryFragment.libraryFilter.rating = result2;
			
			galleryFragment.reloadList();
			break;
		case 3:
			galleryFragment.libraryFilter.label = result2;
			
			galleryFragment.reloadList();
			break;
		case 4:
			galleryFragment.libraryFilter.keyword = result2;
			
			galleryFragment.reloadList();
			break;
		case 5:
			// IPTC keeps only the first value, so an empty array throws here.
			galleryFragment.libraryFilter.iptc = result2[0];
			
			galleryFragment.reloadList();
			break;
		case 6:
			galleryFragment.libraryFilter.fileType = result2;
			
			galleryFragment.reloadList();
			break;
		case 7:
			galleryFragment.libraryFilter.folder = result2;
			
			galleryFragment.reloadList();
			break;
		case 8:
			galleryFragment.libraryFilter.camera = result2;
			
			galleryFragment.reloadList();
			break;
		case 9:
			galleryFragment.libraryFilter.lens = result2;
			
			galleryFragment.reloadList();
			break;
		case 10:
			galleryFragment.libraryFilter.focal = result2;
			
			galleryFragment.reloadList();
			break;
		case 11:
			galleryFragment.libraryFilter.iso = result2;
			
			galleryFragment.reloadList();
			break;
		case 12:
			galleryFragment.libraryFilter.aperture = result2;
			
			galleryFragment.reloadList();
			break;
		case 13:
			galleryFragment.libraryFilter.exposureTime = result2;
		
			galleryFragment.reloadList();
			break;
		case 14:
			// A new album restarts paging from the first page.
			galleryFragment.mediaStoreFilter.album = result2;
			galleryFragment.mediaStoreFilter.page = 0;
			
			galleryFragment.reloadList();
			break;
		default:
			galleryFragment.libraryFilter.date = result2;
			
			galleryFragment.reloadList();
			break;
		}
	}

	@Override
	public void onResult(RequestConfigurationCallback result) {
		AdView adView = (AdView) galleryFragment.findGlobalView(R.id.adGallery);
		adView.a(result);
	}
}
