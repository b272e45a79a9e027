package com.elrelia.component.activity;

import adcore.LoadAdError;
import interstitial.AdLoadCallback;
import interstitial.FullScreenAd;

/**
 * Ad load callback for Develop; a loaded ad is handed to Develop, and a failure is ignored.
 */
public final class DevelopCallback extends AdLoadCallback {

	public final Develop develop;

	public DevelopCallback(Develop develop) {
		this.develop = develop;
	}

	@Override
	public final void onStarted(LoadAdError error) {

	}

	@Override
	public final void show(Object loaded) {
		FullScreenAd ad = (FullScreenAd) loaded;
		// The cast assumes the loaded object is always a FullScreenAd; any other type throws
		// ClassCastException.
		ad.show(develop);
	}

}
